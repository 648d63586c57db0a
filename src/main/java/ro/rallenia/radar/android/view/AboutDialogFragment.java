/*
 * Shows a dialog built from the about_dialog layout, with one OK button.
 */
package ro.rallenia.radar.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import ro.rallenia.radar.android.R;

/**
 * Shows what the application is and who makes it.
 */
public class AboutDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener, so pressing it only dismisses the dialog; the layout is
        // inflated without a parent because the dialog supplies its container.
        return new AlertDialog.Builder(getActivity())
                .setView(getActivity().getLayoutInflater().inflate(R.layout.about_dialog, null))
                .setPositiveButton(R.string.OK_Label, null)
                .create();
    }
}
