/*
 * Checks the main screen's parts that work without any server answer: the initial layout and
 * speed, that each generated resource id names its own resource, the menu screens, the header and
 * message the exception handler picks for each code, and the vote layer toggle. A fresh activity
 * is built before each test, so state from one test can't leak into another.
 */
package ro.rallenia.radar.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ro.rallenia.radar.android.R;
import ro.rallenia.radar.android.exception.ExceptionHandler;
import ro.rallenia.radar.common.exception.AlarmException;
import ro.rallenia.radar.common.exception.ErrorCodes;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void startActivity() {
        // setup() takes the activity to resumed, so views and the map fragment exist.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startsWithMapButtonsAndSpeed() throws Exception {
        assertNotNull(((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapFragment))
                .getMap());
        assertNotNull(activity.findViewById(R.id.policeButton));
        assertNotNull(activity.findViewById(R.id.constructionButton));
        // No fix has arrived, so the speed reads 0.
        assertEquals("0", text(R.id.current_speed_txt));
        assertEquals("km/h", text(R.id.current_speed_unit_txt));
        assertEquals(View.GONE, activity.findViewById(R.id.closest_alarm_details).getVisibility());

        // each id of R.java that res/ defines names that same resource in the loaded table
        Resources resources = activity.getResources();
        // Counts ids that resolved, so an empty or unloaded resource table fails below.
        int defined = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                // Styleable int fields are indexes into attribute arrays, not resource ids, so
                // they and the array fields are skipped.
                if (type == R.styleable.class || field.getType() != int.class) {
                    continue;
                }
                String name;
                try {
                    // An id absent from the loaded table throws NotFoundException and is skipped
                    // rather than failed.
                    name = resources.getResourceName(field.getInt(null));
                } catch (Resources.NotFoundException notDefined) {
                    continue;
                }
                // E.g. R.id.policeButton must come back as
                // "ro.rallenia.radar.android:id/policeButton".
                assertEquals("ro.rallenia.radar.android:" + type.getSimpleName() + "/" + field.getName(), name);
                defined++;
            }
        }
        // At least 120 ids must resolve.
        assertTrue("resources found: " + defined, defined >= 120);
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        shadowOf(activity).clickMenuItem(R.id.settings_menu);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The started intent is replayed to build the settings screen, since Robolectric records
        // activity starts without running them.
        SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        @SuppressWarnings("deprecation")
        ListPreference distance = (ListPreference) settingsActivity.findPreference("notification_distance");
        // A fresh run has no stored value, so the list shows the default from the settings XML.
        assertEquals("300", distance.getValue());

        shadowOf(activity).clickMenuItem(R.id.help_menu);
        Intent help = shadowOf(activity).getNextStartedActivity();
        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // The content root's first child is the help scroll view; inside it, the first group's
        // first child holds the title text.
        ViewGroup helpScroll = (ViewGroup) ((ViewGroup) helpActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.Help_Title),
                ((TextView) ((ViewGroup) helpScroll.getChildAt(0)).getChildAt(0)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.about_menu);
        // Idling commits the fragment transaction, which shows the about dialog under its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("AboutDialogFragment"));
    }

    @Test
    public void exceptionHandlerShowsInfoErrorAndGeneralMessages() {
        ExceptionHandler.handleException(activity, new AlarmException(ErrorCodes.DUPLICATE_VOTE));
        // A duplicate vote counts as information, so the header reads "Info".
        assertTrue(ShadowToast.showedCustomToast("Info", R.id.message_dialog_header_text));
        assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.Duplicate_Vote),
                R.id.message_dialog_text));

        ShadowToast.reset();
        ExceptionHandler.handleException(activity, new AlarmException(ErrorCodes.NETWORK_NOT_AVAILABLE));
        // A missing network counts as an error, so the header reads "Error".
        assertTrue(ShadowToast.showedCustomToast("Error", R.id.message_dialog_header_text));
        assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.Network_Not_Available),
                R.id.message_dialog_text));

        ShadowToast.reset();
        // 42 matches no known code, so the general error text is shown.
        ExceptionHandler.handleException(activity, new AlarmException(42));
        assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.General_Error),
                R.id.message_dialog_text));
    }

    @Test
    public void openConfirmButtonTogglesTheVoteLayer() {
        View confirmLayout = activity.findViewById(R.id.confirmLayout);
        activity.findViewById(R.id.openConfirmButton).performClick();
        assertEquals(View.VISIBLE, confirmLayout.getVisibility());
        // A second click hides the layer again.
        activity.findViewById(R.id.openConfirmButton).performClick();
        assertEquals(View.GONE, confirmLayout.getVisibility());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
