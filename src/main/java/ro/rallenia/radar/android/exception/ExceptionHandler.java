/*
 * Turns an AlarmException into a message the user sees. A static table maps each error code to a
 * string resource. handleException logs the code, looks up the resource, and falls back to the
 * general error text for codes not in the table. It then shows the text through MessageDialog.
 * Codes listed in INFO_MESSAGES, inherited with the code constants from ErrorCodes, appear as an
 * info message, and every other code appears as an error.
 */
package ro.rallenia.radar.android.exception;

import android.app.Activity;
import android.util.SparseIntArray;

import ro.rallenia.radar.android.R;
import ro.rallenia.radar.android.util.Logger;
import ro.rallenia.radar.android.view.MessageDialog;
import ro.rallenia.radar.common.exception.AlarmException;
import ro.rallenia.radar.common.exception.ErrorCodes;

/**
 * Maps {@link AlarmException} codes to user messages and shows them.
 * 
 */
public class ExceptionHandler implements ErrorCodes {

    private static final Logger logger = Logger
            .getLogger(ExceptionHandler.class);

    /**
     * Filled once in the static block below; any code absent here resolves to 0, which
     * handleException replaces with the general error text.
     */
    private static SparseIntArray codeToMessagemap = new SparseIntArray();

    static {
        codeToMessagemap.put(GENERAL_ERROR, R.string.General_Error);
        codeToMessagemap.put(VERSION_TOO_OLD, R.string.Version_Too_Old);
        codeToMessagemap.put(ALARM_NOT_FOUND, R.string.Alarm_Not_Found_Exception);
        codeToMessagemap.put(ALARM_DELETED_TOO_MANY_DISLIKES, R.string.Alarm_Deleted_Too_Many_Dislikes);
        codeToMessagemap.put(GPS_NOT_ENABLED, R.string.GPS_Not_Enabled);
        codeToMessagemap.put(CANNOT_VOTE_YOUR_ALARM, R.string.Cannot_Vote_Your_Alarm);
        codeToMessagemap.put(DUPLICATE_VOTE, R.string.Duplicate_Vote);
        codeToMessagemap.put(NETWORK_NOT_AVAILABLE, R.string.Network_Not_Available);
        codeToMessagemap.put(DUPLICATE_ALARM, R.string.Duplicate_Alarm);
        codeToMessagemap.put(MISSING_GOOGLE_SERVICES, R.string.Missing_Google_Services);
    }

    public static void handleException(Activity activity, AlarmException e) {
        if (e != null) {
            logger.error("Handling exception AlarmException with code: "
                    + e.getCode());
            // Only for the general code is the exception's own message logged as well, labelled as
            // the cause.
            if (e.getCode() == GENERAL_ERROR) {
                logger.error("General Error encountered. Cause exception message: "
                        + e.getMessage());
            }
            Integer messageResId = codeToMessagemap.get(e.getCode());
            // SparseIntArray returns 0 for unmapped codes
            if (messageResId == null || messageResId == 0) {
                logger.error("Could not handle exception with code:"
                        + e.getCode() + ". Will show GeneralError message.");
                messageResId = R.string.General_Error;
            }
            String message = activity.getString(messageResId);
            if (message != null) {
                // The two branches differ only in the header and icon shown; passing null leaves
                // the secondary text line empty.
                if (INFO_MESSAGES.contains(e.getCode())) {
                    new MessageDialog(activity).showInfoMessage(message, null);
                } else {
                    new MessageDialog(activity).showErrorMessage(message, null);
                }
            }
        }
    }
}
