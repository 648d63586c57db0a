package ro.rallenia.radar.android.view.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.view.View;

import java.util.List;

import ro.rallenia.radar.android.R;
import ro.rallenia.radar.android.data.Alarm;
import ro.rallenia.radar.android.util.Logger;
import ro.rallenia.radar.android.util.Settings;
import ro.rallenia.radar.android.view.MainActivity;
import ro.rallenia.radar.android.view.tasks.ReportAlarmTask;
import ro.rallenia.radar.common.data.AlarmType;
import ro.rallenia.radar.common.exception.AlarmException;
import ro.rallenia.radar.common.exception.ErrorCodes;

/**
 * Listener to report an alarm.
 * 
 */
public class AddAlarmListener implements View.OnClickListener {
	/**
	 * Numbered AlarmException codes from this listener are shown to the user through
	 * activity.handleException; a missing alarm type is only logged.
	 */
	private static final Logger logger = Logger.getLogger(AddAlarmListener.class);

	private MainActivity activity;
	private Settings settings;
	private AlarmType alarmType;

	/**
	 * Public constructor.
	 * 
	 * @param activity
	 *            the main activity.
	 * @param alarmType
	 *            the type of the alarm to report.
	 */
	public AddAlarmListener(final MainActivity activity, final AlarmType alarmType) {
		this.activity = activity;
		this.alarmType = alarmType;
		this.settings = new Settings(activity);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// With confirmation enabled the alarm is reported only from the Yes button. Otherwise it
		// is reported at once on click.
		if (settings.confirmAddAlarm()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(R.string.Dialog_Add_Alarm_Message);
			builder.setTitle(R.string.Dialog_Add_Alarm_Title);
			builder.setIcon(Alarm.getIcon(alarmType));
			builder.setNegativeButton(R.string.No_Label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.setPositiveButton(R.string.Yes_Label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					// The location is read when Yes is pressed, not when the dialog opened, so it
					// is the position at confirmation.
					addAlarm(activity.getMyLocation(), alarmType);
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			addAlarm(activity.getMyLocation(), alarmType);
		}
	}

	/**
	 * Add an alarm to the received location.
	 * 
	 * @param location
	 *            the location where to add the alarm.
	 * @param alarmType
	 *            the type of the alarm.
	 */
	private void addAlarm(final Location location, AlarmType alarmType) {
		// A null location reaches the user as GPS_NOT_ENABLED, the same code GetAlarmsTask uses
		// for a missing location.
		if (location != null) {
			if (alarmType != null) {
				// Coordinates are narrowed from double to float here. The duplicate check below
				// works on these narrowed values.
				Alarm newAlarm = new Alarm(alarmType, activity.getClientId(),
						(float) location.getLatitude(), (float) location.getLongitude());
				boolean foundDuplicateAlarm = false;
				// Check for already existing alarm
				List<Alarm> currentAlarms = activity.getAlarms();
				// Only alarms already held by the activity are checked. A null or empty list means
				// no duplicate. A match needs the same type and a getDistanceToAlarm result under
				// 100.0.
				if (currentAlarms != null && currentAlarms.size() > 0) {
					for (Alarm alarm : currentAlarms) {
						if (alarm.getType().equals(newAlarm.getType())
								&& alarm.getDistanceToAlarm(newAlarm) < 100.0) {
							foundDuplicateAlarm = true;
							break;
						}
					}
				}
				if (!foundDuplicateAlarm) {
					// The task shows its own progress dialog and adds the server's alarm to the
					// activity on success.
					new ReportAlarmTask(activity, newAlarm).execute();
				} else {
					activity.handleException(new AlarmException(ErrorCodes.DUPLICATE_ALARM));
				}
			} else {
				logger.error("Trying to report an alarm without type");
			}
		} else {
			activity.handleException(new AlarmException(ErrorCodes.GPS_NOT_ENABLED));
		}
	}

}
