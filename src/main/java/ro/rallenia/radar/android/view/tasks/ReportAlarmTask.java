package ro.rallenia.radar.android.view.tasks;

import ro.rallenia.radar.android.R;
import ro.rallenia.radar.android.data.Alarm;
import ro.rallenia.radar.android.service.AndroidAlarmService;
import ro.rallenia.radar.android.util.Logger;
import ro.rallenia.radar.android.view.MainActivity;
import ro.rallenia.radar.common.exception.AlarmException;

/**
 * Asynchronous tasks responsible for reporting an alarm on the current
 * location.
 * 
 */
public class ReportAlarmTask extends AbstractTask<Void, Void, Alarm> {
	private static final Logger logger = Logger.getLogger(ReportAlarmTask.class);

	/**
	 * This alarm is built locally by the client. The server's reply is a separate Alarm object.
	 */
	private Alarm alarm;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            the application activity.
	 * @param alarm
	 *            the alarm to be reported.
	 */
	public ReportAlarmTask(MainActivity activity, Alarm alarm) {
		super(activity);
		this.alarm = alarm;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		logger.debug("Start report alarm: " + alarm);
		activity.showProgressDialog(R.string.Progress_Report_Alarm);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	@Override
	protected Alarm doInBackground(Void... params) {
		AndroidAlarmService service = new AndroidAlarmService();
		// This local shadows the field. The field holds the request and the local holds the
		// server's answer.
		Alarm alarm = null;
		try {
			// Only latitude, longitude, type and client are sent. Any other field of the local
			// alarm is not used.
			alarm = service.addAlarm(this.alarm.getLatitude(), this.alarm.getLongitude(),
					this.alarm.getType(), this.alarm.getClient());
		} catch (AlarmException e) {
			// Report the exception to the activity.
			reportException(e);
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
		logger.debug("Done alarm report");
		super.onPostExecute(result);
		if (result != null) {
			// Only the alarm returned by the server is added. A null result has already had its
			// error, if any, handled by super.
			activity.addAlarm(result);
		} else {
			logger.error("Reported alarm but no result received");
		}
	}
}
