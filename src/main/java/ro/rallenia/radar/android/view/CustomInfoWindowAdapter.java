/*
 * Supplies the Google Maps info window for markers. It fills one inflated marker_details view with
 * the marker's title and with a snippet split into two lines at TEXT_SEPARATOR.
 */
package ro.rallenia.radar.android.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import ro.rallenia.radar.android.R;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	public static final String TEXT_SEPARATOR = "###";
	
	/**
	 * Inflated once and reused for every marker, so render overwrites all three text views on each
	 * call.
	 */
	private final View mWindow;

	public CustomInfoWindowAdapter(Activity activity) {
		mWindow = activity.getLayoutInflater().inflate(R.layout.marker_details, null);
	}
	
	@Override
	public View getInfoWindow(Marker marker) {
		render(marker, mWindow);
		return mWindow;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Not consulted while getInfoWindow returns a view, which it does on every call.
		return null;
	}

	private void render(Marker marker, View view) {
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (title == null) {
			title = "";
		}
		titleUi.setText(title);

		String snippet = marker.getSnippet();
		String snippet2 = "";
		if (snippet != null && snippet.contains(TEXT_SEPARATOR)) {
			// For "Police###200 m" this gives "Police" and "200 m". The -1 limit keeps a trailing
			// empty part, so "Police###" still yields two elements.
			String[] textsArr = snippet.split(TEXT_SEPARATOR, -1);
			snippet = textsArr[0];
			snippet2 = textsArr[1];
		}
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		if (snippet == null) {
			snippet = "";
		}
		snippetUi.setText(snippet);

		TextView snippet2Ui = ((TextView) view.findViewById(R.id.snippet2));
		if (snippet2 == null) {
			snippet2 = "";
		}
		snippet2Ui.setText(snippet2);
	}

}
