/*
 * Drives MainActivity end to end under Robolectric against an AlarmServer started on a free port
 * for each test. The activity reaches it through the radar.server.url property, which
 * AndroidAlarmService reads on every call. GPS fixes go in through the shadow LocationManager, and
 * work that talks to the server is awaited by polling with waitUntil while the main looper runs.
 * Alarms of another client are reported directly through AndroidAlarmService, and results are
 * checked through map markers, text views, toasts and fresh server queries. fix and waitUntil are
 * static so RadarLauncher can reuse them.
 */
package ro.rallenia.radar.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ro.rallenia.radar.android.R;
import ro.rallenia.radar.android.service.AndroidAlarmService;
import ro.rallenia.radar.android.util.Settings;
import ro.rallenia.radar.common.data.AlarmType;
import ro.rallenia.radar.server.AlarmServer;

/**
 * The jobs of MainActivity against the alarm server stand-in, with GPS fixes given through the
 * device's LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    static final double LAT = 46.76915;
    static final double LNG = 23.59091;
    /** Degrees of latitude in 100 m. */
    static final double M100 = 0.0009;
    /**
     * Client id under which the test itself reports alarms, apart from the activity's own reports.
     */
    static final Long OTHER_DRIVER = 777L;

    private AlarmServer server;
    private MainActivity activity;
    private GoogleMap map;
    /**
     * Starts at the current time; each fix moves it on by 10 s, so fixes arrive in increasing time
     * order.
     */
    private long fixTime = System.currentTimeMillis();

    @Before
    public void startServer() throws Exception {
        server = new AlarmServer();
        // Port 0 lets the server choose a free port, which getPort then reports.
        server.start(0);
        // Set before any activity starts, so every service call in the test reaches this server.
        System.setProperty("radar.server.url", "http://localhost:" + server.getPort());
        // Clears toasts left by an earlier test, so toast assertions only see this one.
        ShadowToast.reset();
    }

    @After
    public void stopServer() {
        server.stop();
        // Removed so code run later falls back to the default address or sets its own.
        System.clearProperty("radar.server.url");
    }

    private void startActivity() {
        // setup() runs the activity through create, start and resume, so the map fragment already
        // exists.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
    }

    /**
     * Values are stored as strings, the way list preferences keep them, e.g. 2000 becomes "2000".
     */
    private void setting(String key, Object value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, value.toString()).commit();
    }

    private void flag(String key) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(key, true).commit();
    }

    private void fix(double latitude, double longitude, float speed) {
        // The time is advanced before use, so the first fix is dated 10 s after the test began.
        fix(activity, latitude, longitude, speed, fixTime += 10000);
    }

    /** Gives the activity a GPS fix taken at the given time, through the device's LocationManager. */
    static void fix(MainActivity activity, double latitude, double longitude, float speed, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setAccuracy(5);
        location.setTime(time);
        // Elapsed time in nanoseconds is the same clock in milliseconds times 1,000,000, e.g. 1 ms
        // gives 1,000,000 ns.
        location.setElapsedRealtimeNanos(time * 1000000);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling runs the location callback posted to the main thread before fix returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while tasks talk to the server. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The wait is capped at 10 s; fail throws an AssertionError that ends the loop.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("condition not reached");
            }
            // The pause lets background threads reach the server; idle() then delivers results
            // they posted to the main thread.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Marker marker(String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        // null when no marker has that title; tests use this to check absence.
        return null;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void report(double latitude, AlarmType type) throws Exception {
        // Only latitude varies between reports; every alarm sits on longitude LNG.
        new AndroidAlarmService().addAlarm((float) latitude, (float) LNG, type, OTHER_DRIVER);
    }

    /** Loads the alarms around a first fix and waits for the closest-alarm panel. */
    private void approachPoliceAlarm() throws Exception {
        // 2 * M100 puts the alarm about 200 m north of the first fix.
        report(LAT + 2 * M100, AlarmType.POLICE);
        startActivity();
        fix(LAT, LNG, 0);
        waitUntil(() -> activity.getClosestAlarm() != null);
    }

    @Test
    public void firstFixLoadsAlarmsAround() throws Exception {
        // About 2 km and 3 km north of the fix.
        report(LAT + 20 * M100, AlarmType.POLICE_RADAR);
        report(LAT + 30 * M100, AlarmType.CAMERA);
        startActivity();
        // 25 m/s times 3.6 gives the 90 km/h checked below.
        fix(LAT, LNG, 25);
        waitUntil(() -> marker("Radar") != null);
        assertTrue(marker("Speed camera") != null);
        assertTrue(marker("My car") != null);
        // Two reported alarms plus the car.
        assertEquals(3, map.getMarkers().size());
        assertEquals("90", text(R.id.current_speed_txt));
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(LAT, new Settings(activity).getLastLocation().latitude, 1e-9);
        // With the default notification_distance, alarms 2 and 3 km away don't open the
        // closest-alarm panel.
        assertEquals(View.GONE, activity.findViewById(R.id.closest_alarm_details).getVisibility());
    }

    @Test
    public void closestAlarmIsShownAndSpoken() throws Exception {
        flag("enable_voice_notification");
        // 2000 covers the alarm placed 15 * M100, about 1.5 km, away.
        setting("notification_distance", 2000);
        report(LAT + 15 * M100, AlarmType.POLICE);
        startActivity();
        // The sound pool is private, inside the private soundPlayer, so reflection reaches it to
        // watch what is played.
        ShadowSoundPool soundPool = shadowOf((android.media.SoundPool) ReflectionHelpers.getField(
                ReflectionHelpers.getField(activity, "soundPlayer"), "soundPool"));
        // Marks the police sound as loaded, as the pool's load-complete callback would.
        soundPool.notifyResourceLoaded(R.raw.attention_to_police, true);
        fix(LAT, LNG, 0);
        waitUntil(() -> activity.getClosestAlarm() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.closest_alarm_details).getVisibility());
        assertEquals("Police", text(R.id.alarm_name_text));
        // At about 1.5 km the distance is shown in kilometres.
        assertEquals("km", text(R.id.distance_unitmeasure_txt));
        assertEquals("0", text(R.id.confirm_count_txt));
        assertTrue(text(R.id.alarm_date_text).length() > 0);
        assertTrue(soundPool.wasResourcePlayed(R.raw.attention_to_police));
        assertEquals(3, map.getMarkers().size()); // alarm, car, closest-alarm circle

        // Moving 10 * M100 north leaves about 5 * M100, 500 m, which is shown in metres; the
        // assertions run right after the fix, with no wait.
        fix(LAT + 10 * M100, LNG, 0);
        assertEquals("m", text(R.id.distance_unitmeasure_txt));
        assertEquals(500, Integer.parseInt(text(R.id.distance_txt)), 10);
    }

    @Test
    public void reportButtonSendsTheAlarm() throws Exception {
        // With this flag each report button opens a confirm dialog, whose positive button the test
        // clicks.
        flag("confirm_add_alarm");
        startActivity();
        activity.findViewById(R.id.policeButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Before any fix there is no position, so the report is refused with the GPS message.
        assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.GPS_Not_Enabled), R.id.message_dialog_text));

        fix(LAT, LNG, 0);
        waitUntil(() -> marker("My car") != null && activity.getAlarms() != null);
        activity.findViewById(R.id.policeButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> marker("Police") != null);
        // A fresh query confirms the server holds exactly one alarm.
        assertEquals(1, new AndroidAlarmService().getAlarms((float) LAT, (float) LNG, 1L).size());

        ShadowToast.reset();
        activity.findViewById(R.id.policeButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second police report at the same spot is rejected as a duplicate, and the server count
        // stays at 1.
        assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.Duplicate_Alarm), R.id.message_dialog_text));
        assertEquals(1, new AndroidAlarmService().getAlarms((float) LAT, (float) LNG, 1L).size());
    }

    @Test
    public void votingOnTheClosestAlarm() throws Exception {
        approachPoliceAlarm();
        activity.findViewById(R.id.openConfirmButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirmLayout).getVisibility());
        activity.findViewById(R.id.confirmButton).performClick();
        // The count is polled because the vote goes to the server in the background.
        waitUntil(() -> "1".equals(text(R.id.confirm_count_txt)));
        assertEquals(View.GONE, activity.findViewById(R.id.confirmLayout).getVisibility());

        activity.findViewById(R.id.openConfirmButton).performClick();
        activity.findViewById(R.id.invalidateButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A client votes once per alarm: an invalidation after a confirmation is a duplicate vote.
        assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.Duplicate_Vote), R.id.message_dialog_text));
        assertEquals(View.GONE, activity.findViewById(R.id.confirmLayout).getVisibility());
    }

    @Test
    public void invalidatingShowsTheServersError() throws Exception {
        approachPoliceAlarm();
        AndroidAlarmService service = new AndroidAlarmService();
        Long id = activity.getClosestAlarm().getId();
        service.voteAlarm(id, 1001L, false);
        // Two other clients dislike first, so the activity's invalidation is the third dislike.
        service.voteAlarm(id, 1002L, false);
        activity.findViewById(R.id.openConfirmButton).performClick();
        activity.findViewById(R.id.invalidateButton).performClick();
        waitUntil(() -> ShadowToast.showedCustomToast(activity.getString(R.string.Alarm_Deleted_Too_Many_Dislikes),
                R.id.message_dialog_text));
        assertEquals(View.GONE, activity.findViewById(R.id.confirmLayout).getVisibility());
    }

    @Test
    public void ownAlarmCannotBeVoted() throws Exception {
        startActivity();
        fix(LAT, LNG, 0);
        waitUntil(() -> marker("My car") != null);
        // confirm_add_alarm isn't set here, so the report goes out without a dialog.
        activity.findViewById(R.id.radarButton).performClick();
        waitUntil(() -> marker("Radar") != null);
        // M100 / 4 is about 25 m, which puts the activity's own radar alarm nearest.
        fix(LAT + M100 / 4, LNG, 0);
        assertEquals("Radar", text(R.id.alarm_name_text));
        activity.findViewById(R.id.openConfirmButton).performClick();
        activity.findViewById(R.id.confirmButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.Cannot_Vote_Your_Alarm),
                R.id.message_dialog_text));
        assertEquals(View.GONE, activity.findViewById(R.id.confirmLayout).getVisibility());
    }

    @Test
    public void refreshMenuReloadsWithProgress() throws Exception {
        startActivity();
        Location known = new Location(LocationManager.GPS_PROVIDER);
        known.setLatitude(LAT);
        known.setLongitude(LNG);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, known);
        // Reported after start, so only the refresh can bring this alarm in.
        report(LAT + M100, AlarmType.ACCIDENT);
        shadowOf(activity).clickMenuItem(R.id.refresh_menu);
        // A progress dialog shows while loading and is gone once the marker appears.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> marker("Accident") != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void infoWindowShowsTitleAndSnippets() throws Exception {
        approachPoliceAlarm();
        View window = map.getInfoWindowAdapter().getInfoWindow(marker("Police"));
        assertEquals("Police", ((TextView) window.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) window.findViewById(R.id.snippet)).getText().toString().startsWith("Reported:"));
        assertEquals("Confirmed: 0, invalidated: 0", ((TextView) window.findViewById(R.id.snippet2)).getText()
                .toString());
    }

    @Test
    public void serverDownShowsGeneralError() throws Exception {
        // Stopped before start, so every call is refused, and the IOException surfaces as
        // GENERAL_ERROR.
        server.stop();
        startActivity();
        fix(LAT, LNG, 0);
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.General_Error), R.id.message_dialog_text));
        // The error leaves the activity open, and the car marker is still placed from the fix.
        assertFalse(activity.isFinishing());
        assertTrue(marker("My car") != null);
    }
}
