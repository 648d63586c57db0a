package ro.rallenia.radar.android.view.tasks;

import android.os.AsyncTask;

import ro.rallenia.radar.android.view.MainActivity;
import ro.rallenia.radar.common.exception.AlarmException;

/**
 * Abstract class for asynchronous actions. Implements basic functions needed by
 * all tasks:
 * <ul>
 * <li>Exception handling
 * <li>Dismiss of the progress dialog.
 * </ul>
 * 
 * 
 * @param <T>
 *            the input parameters.
 * @param <P>
 *            the progress bar counter.
 * @param <R>
 *            the result after task completion.
 */
public abstract class AbstractTask<T, P, R> extends AsyncTask<T, P, R> {
	protected MainActivity activity;
	/**
	 * Only the last reported exception is kept. It is set on the background thread and read in
	 * onPostExecute on the UI thread.
	 */
	private AlarmException exception;

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            the application activity.
	 */
	public AbstractTask(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Report an exception to the main activity.
	 * 
	 * @param e
	 *            the exception.
	 */
	protected void reportException(AlarmException e) {
		exception = e;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(R result) {
		// The error is handled before the progress dialog is dismissed. The dismiss always runs,
		// even when the task failed or never showed a dialog.
		if (exception != null) {
			activity.handleException(exception);
		}
		activity.dismissProgressDialog();
	}
}
