package ro.rallenia.radar.android.view.listeners;

import android.view.View;

import ro.rallenia.radar.android.data.Alarm;
import ro.rallenia.radar.android.view.MainActivity;
import ro.rallenia.radar.android.view.tasks.VoteAlarmTask;
import ro.rallenia.radar.common.exception.AlarmException;

/**
 * Listener for voting an alarm.
 * 
 */
public class VoteListener implements View.OnClickListener {

	/**
	 * True is a positive (+) vote, false a negative (-) one.
	 */
	private boolean vote;
	private MainActivity activity;

	/**
	 * Public constructor.
	 * 
	 * @param activity
	 *            the main activity.
	 * @param vote
	 *            the vote type: + or -
	 */
	public VoteListener(MainActivity activity, boolean vote) {
		this.vote = vote;
		this.activity = activity;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// A click with no closest alarm does nothing.
		Alarm alarm = activity.getClosestAlarm();
		if (alarm != null) {
			try {
				// The VoteAlarmTask constructor throws for the user's own alarm or a vote-disabled
				// alarm, so no task starts and the error goes to the activity.
				new VoteAlarmTask(activity, vote, alarm).execute();
			} catch (AlarmException e) {
				activity.handleException(e);
			}
		}
	}
}
