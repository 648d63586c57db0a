package ro.rallenia.radar.android.view.tasks;

import android.widget.Button;

import ro.rallenia.radar.android.R;
import ro.rallenia.radar.android.data.Alarm;
import ro.rallenia.radar.android.service.AndroidAlarmService;
import ro.rallenia.radar.android.util.Logger;
import ro.rallenia.radar.android.view.MainActivity;
import ro.rallenia.radar.android.view.listeners.OpenConfirmListener;
import ro.rallenia.radar.common.exception.AlarmException;
import ro.rallenia.radar.common.exception.ErrorCodes;

/**
 * Asynchronous task responsible for voting an alarm.
 * 
 */
public class VoteAlarmTask extends AbstractTask<Void, Void, Alarm> {
	private static final Logger logger = Logger.getLogger(VoteAlarmTask.class);

	private Alarm alarm;
	private boolean vote;

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            the application activity.
	 * @param vote
	 *            the vote : true if it's positive (+), false if it's negative
	 *            (-)
	 * @param alarm
	 *            the alarm to be voted.
	 * @throws AlarmException
	 *             if the voter is the same as the alarm's owner or voting is
	 *             not allowed for the alarm.
	 */
	public VoteAlarmTask(MainActivity activity, boolean vote, Alarm alarm)
			throws AlarmException {
		super(activity);
		// The checks run on the calling thread before execute, so a refused vote never starts the
		// task. The vote layer is toggled before rethrowing.
		try {
			// Clients may not vote on alarms they reported.
			if (activity.getClientId().equals(alarm.getClient())) {
				throw new AlarmException(ErrorCodes.CANNOT_VOTE_YOUR_ALARM);
			}
			if (!alarm.getAllowVote()) {
				throw new AlarmException(ErrorCodes.DUPLICATE_VOTE);
			}
		} catch (AlarmException e) {
			hideVoteLayer();
			throw e;
		}
		// Fields are set only after both checks pass.
		this.alarm = alarm;
		this.vote = vote;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		logger.debug("Add " + (vote ? "positive" : "negative") + " vote for: "
				+ alarm);
		activity.showProgressDialog(R.string.Progress_Vote_Alarm);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	@Override
	protected Alarm doInBackground(Void... params) {
		Alarm alarm = null;
		// Ownership is checked again in the background. This path reports the error without
		// toggling the vote layer.
		if (activity.getClientId().equals(this.alarm.getClient())) {
			reportException(new AlarmException(ErrorCodes.CANNOT_VOTE_YOUR_ALARM));
		} else {
			AndroidAlarmService service = new AndroidAlarmService();
			try {
				alarm = service.voteAlarm(this.alarm.getId(),
						activity.getClientId(), vote);
			} catch (AlarmException e) {
				// Hide Vote layer; views may only be changed on the UI thread
				activity.runOnUiThread(new Runnable() {
					public void run() {
						hideVoteLayer();
					}
				});
				// Report exception
				reportException(e);
			}
		}
		return alarm;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Alarm result) {
		logger.debug("Done alarm vote");
		super.onPostExecute(result);
		if (result != null) {
			activity.updateAlarm(result);
			// The closest alarm is cleared and shown again so the display reflects the updated
			// alarm.
			activity.cleanClosestAlarm();
			activity.showClosestAlarm();
			hideVoteLayer();
		} else {
			logger.warn("Vote request did not get any answer");
		}
	}

	/**
	 * Hides the vote layer by toggling the open / close button.
	 */
	private void hideVoteLayer() {
		// The open/close listener toggles, so this hides the layer only if it is currently
		// visible.
		Button openCloseButton = (Button) activity
				.findViewById(R.id.openConfirmButton);
		new OpenConfirmListener(activity).onClick(openCloseButton);
	}
}
