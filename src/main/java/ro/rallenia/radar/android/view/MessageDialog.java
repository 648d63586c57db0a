/*
 * Shows a message to the user as a long, vertically centred toast built from the message_dialog
 * layout. The two public methods differ only in the header string and icon they pass to
 * showMessage. showMessage fills the icon, header, main text and secondary text of the inflated
 * view before showing it.
 */
package ro.rallenia.radar.android.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ro.rallenia.radar.android.R;

public class MessageDialog {

	private Activity activity;

	public MessageDialog(Activity activity) {
		this.activity = activity;
	}

	public void showInfoMessage(String message, String seconMessage) {
		showMessage(activity.getString(R.string.Message_Dialog_Header_Info),
				message, seconMessage, R.drawable.info_popup_icon);

	}

	public void showErrorMessage(String message, String seconMessage) {
		showMessage(activity.getString(R.string.Message_Dialog_Header_Error),
				message, seconMessage, R.drawable.error_popup_icon);
	}

	private void showMessage(String headerMessage, String message,
			String seconMessage, int iconId) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.message_dialog,
				(ViewGroup) activity.findViewById(R.id.message_dialog));

		ImageView messageIcon = (ImageView) layout
				.findViewById(R.id.message_dialog_icon);
		messageIcon.setImageResource(iconId);

		TextView headerText = (TextView) layout
				.findViewById(R.id.message_dialog_header_text);
		headerText.setText(headerMessage);

		TextView text = (TextView) layout.findViewById(R.id.message_dialog_text);
		text.setText(message);

		TextView textSecond = (TextView) layout
				.findViewById(R.id.message_dialog_text_second);
		// A null secondary message, as ExceptionHandler passes, leaves this line empty.
		textSecond.setText(seconMessage);

		// The toast disappears by itself after the long duration, so callers keep no reference to
		// it and never dismiss it.
		Toast toast = new Toast(activity);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

}
