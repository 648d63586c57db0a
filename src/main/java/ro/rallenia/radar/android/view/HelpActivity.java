/*
 * Shows the static help layout; nothing is loaded or computed.
 */
package ro.rallenia.radar.android.view;

import android.app.Activity;
import android.os.Bundle;

import ro.rallenia.radar.android.R;

/**
 * Shows how the application is used.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
    }
}
