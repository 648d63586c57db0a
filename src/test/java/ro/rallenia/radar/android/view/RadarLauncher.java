/*
 * Runs as a single Robolectric test method that drives one fix through AlarmJobsTest.fix and waits
 * with AlarmJobsTest.waitUntil. The wait ends when the activity has received an alarm answer or
 * has shown a toast. After that it prints the speed, every map marker and the closest-alarm panel.
 */
package ro.rallenia.radar.android.view;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ro.rallenia.radar.android.R;
import ro.rallenia.radar.server.AlarmServer;

/**
 * Starts the app on its host here, Robolectric: the alarm server stand-in on a free port (unless
 * -Dradar.server.url names a running one), MainActivity, one GPS fix from -Dlatitude, -Dlongitude and -Dspeed (m/s), then prints what the
 * screen shows. Not part of the test run; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarLauncher {

    @Test
    public void run() throws Exception {
        AlarmServer server = null;
        // A server is started only when no address is given, and stopped at the end only if
        // started here.
        if (System.getProperty("radar.server.url") == null) {
            server = new AlarmServer();
            server.start(0);
            System.setProperty("radar.server.url", "http://localhost:" + server.getPort());
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The defaults equal AlarmJobsTest's LAT and LNG; the fix is dated now.
        AlarmJobsTest.fix(activity, Double.parseDouble(System.getProperty("latitude", "46.76915")),
                Double.parseDouble(System.getProperty("longitude", "23.59091")),
                Float.parseFloat(System.getProperty("speed", "0")), System.currentTimeMillis());
        // The private answer time is read by reflection and becomes non-null once an alarm answer
        // arrives; a toast covers failures; after 10 s with neither, waitUntil fails.
        AlarmJobsTest.waitUntil(() -> ReflectionHelpers.getField(activity, "dateOfLastResponseForAlarms") != null
                || ShadowToast.shownToastCount() > 0);

        System.out.println("Speed: " + text(activity, R.id.current_speed_txt) + " "
                + text(activity, R.id.current_speed_unit_txt));
        for (Marker marker : ((SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.mapFragment)).getMap().getMarkers()) {
            System.out.println("Marker: " + marker.getTitle() + " - " + marker.getSnippet());
        }
        // The panel is only read while visible, since hidden views may still hold old text.
        if (activity.findViewById(R.id.closest_alarm_details).getVisibility() == View.VISIBLE) {
            System.out.println("Closest alarm: " + text(activity, R.id.alarm_name_text) + ", "
                    + text(activity, R.id.alarm_date_text) + ", " + text(activity, R.id.distance_txt) + " "
                    + text(activity, R.id.distance_unitmeasure_txt) + ", confirmed "
                    + text(activity, R.id.confirm_count_txt) + ", invalidated "
                    + text(activity, R.id.invalidate_count_txt));
        } else {
            System.out.println("Closest alarm: none");
        }
        if (server != null) {
            server.stop();
        }
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
