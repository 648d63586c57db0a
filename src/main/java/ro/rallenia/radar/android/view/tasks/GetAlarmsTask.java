/*
 * Fetches the alarms around one location from the server on a background thread and hands them to
 * the main activity. onPreExecute optionally shows a progress dialog, and doInBackground queries
 * the alarm service with the location and the client id. Failures are stored through
 * reportException rather than thrown, and a null list is returned. onPostExecute lets the base
 * class report any stored exception and dismiss the dialog, then passes a non-null list, together
 * with the location it was fetched for, to the activity.
 */
package ro.rallenia.radar.android.view.tasks;

import android.location.Location;

import java.util.List;

import ro.rallenia.radar.android.R;
import ro.rallenia.radar.android.data.Alarm;
import ro.rallenia.radar.android.service.AndroidAlarmService;
import ro.rallenia.radar.android.util.Logger;
import ro.rallenia.radar.android.view.MainActivity;
import ro.rallenia.radar.common.exception.AlarmException;
import ro.rallenia.radar.common.exception.ErrorCodes;

/**
 * Task responsible for getting alarms from the server.
 * 
 */
public class GetAlarmsTask extends AbstractTask<Void, Void, List<Alarm>> {
	private static final Logger logger = Logger.getLogger(GetAlarmsTask.class);

	private Location location;
	/**
	 * Only decides whether the dialog is shown; the base onPostExecute dismisses it in either
	 * case.
	 */
	private boolean showProgress;

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            the application activity.
	 * @param currentLocation
	 *            current location.
	 * @param showProgress
	 *            whether to show the progress dialog.
	 */
	public GetAlarmsTask(MainActivity activity, Location currentLocation, boolean showProgress) {
		super(activity);
		this.location = currentLocation;
		this.showProgress = showProgress;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		logger.debug("Start retrieving alarms for location: " + location);
		if (showProgress) {
			activity.showProgressDialog(R.string.Progress_Read_FromServer);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	@Override
	protected List<Alarm> doInBackground(Void... params) {
		List<Alarm> alarms = null;
		if (location != null) {
			AndroidAlarmService service = new AndroidAlarmService();
			try {
				// Coordinates are narrowed from double to float before the service call.
				alarms = service.getAlarms((float) location.getLatitude(), (float) location.getLongitude(), activity.getClientId());
			} catch (AlarmException e) {
				reportException(e);
			}
		} else {
			logger.warn("Trying to read alarms but location is NULL");
			// With no location the result stays null, so onPostExecute skips the update and only
			// the GPS_NOT_ENABLED error reaches the user.
			reportException(new AlarmException(ErrorCodes.GPS_NOT_ENABLED));
		}
		return alarms;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(List<Alarm> result) {
		// Runs first, so any error is shown and the dialog is dismissed before the alarm overlays
		// are refreshed.
		super.onPostExecute(result);
		if (result != null) {
			logger.info("Got : " + result.size() + " alarms from server. Refreshing overlays.");
			activity.updateAlarmsFromServer(result, location);
			logger.debug("Refresh done.");
		}
	}

}
