package ro.rallenia.radar.android.view;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

import ro.rallenia.radar.android.util.Logger;

/**
 * Base class of all the application activities. Will contain common activity
 * tasks.
 * 
 */
public abstract class BaseActivity extends FragmentActivity {

	private static final Logger logger = Logger.getLogger(BaseActivity.class);

	private ProgressDialog progressDialog;

	/**
	 * Set in onDestroy, so that dismissProgressDialog skips a dialog belonging to a destroyed
	 * activity.
	 */
	private boolean destroyed;

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
        destroyed = true;
    }

    /**
	 * Show a progress dialog
	 * 
	 * @param messageId the id of the message that will be shown. This must be a
	 *            string resource
	 */
	public void showProgressDialog(int messageId) {
		logger.debug("Showing progress dialog");
		// One dialog is reused across calls, and later calls only replace the message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
		}
		progressDialog.setMessage(getString(messageId));
		progressDialog.show();
	}

	/**
	 * Dismiss the current progress dialog
	 */
	public void dismissProgressDialog() {
	    // Does nothing if the dialog was never shown or the activity has been destroyed.
	    if (progressDialog != null && !destroyed) {
            logger.debug("Hide progress dialog");
            progressDialog.dismiss();
    	}
	}

}
