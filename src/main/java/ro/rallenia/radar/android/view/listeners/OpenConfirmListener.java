package ro.rallenia.radar.android.view.listeners;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ro.rallenia.radar.android.R;
import ro.rallenia.radar.android.util.Logger;
import ro.rallenia.radar.android.view.MainActivity;

/**
 * Listener for the 'Open / Close' button from vote area. This button opens the
 * vote points part of the main window.
 * 
 */
public class OpenConfirmListener implements View.OnClickListener {
	private static final Logger logger = Logger.getLogger(OpenConfirmListener.class);

	private MainActivity activity;

	/**
	 * Public constructor.
	 * 
	 * @param activity
	 *            the main activity of the application.
	 */
	public OpenConfirmListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Nothing changes, not even the button, if the layout is missing. Each call flips the
		// state rather than forcing one, and v must be a Button.
		LinearLayout confirmLayout = (LinearLayout) activity.findViewById(R.id.confirmLayout);
		if (confirmLayout != null) {
			if (confirmLayout.getVisibility() == View.VISIBLE) {
				logger.debug("Hiding config / invalidate buttons");
				// The button background tracks the state: the open image while the layer is
				// hidden, the close image while it is shown.
				confirmLayout.setVisibility(View.GONE);
				((Button) v).setBackgroundResource(R.drawable.btn_open_confirm);
			} else {
				logger.debug("Showing config / invalidate buttons");
				confirmLayout.setVisibility(View.VISIBLE);
				((Button) v).setBackgroundResource(R.drawable.btn_close_confirm);
			}
		}
	}
}
