/*
 * Reads and writes the app's user settings in the default SharedPreferences for the given context,
 * under the string keys declared as constants here. The boolean getters and the speed unit return
 * stored values or fixed defaults. The notification distance is stored as text and parsed on read.
 * The last map position is stored as two decimal strings and rebuilt into a LatLng, with fixed
 * coordinates used when none was saved.
 */
package ro.rallenia.radar.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

/**
 * Utility class wrapping reading and saving of application settings using
 * {@code SharedPreferences}
 *
 */
public class Settings {

    public static final String KM_PER_HOUR = "kmph";

    public static final String MILES_PER_HOUR = "mph";

    /**
     * Returned in place of a missing, blank or unparsable notification distance.
     */
    private static final int DEFAULT_NOTIFICATION_DISTANCE = 300;

    private static final String CURRENT_SPEED_UNIT = "current_speed_um";

    private static final String NOTIFICATION_DISTANCE = "notification_distance";

    private static final String ENABLE_SPEED_WARNINGS = "enable_speed_warnings";

    private static final String KEEP_ROAD_DIRECTION = "keep_road_direction";

    private static final String LAST_LOCATION_LATITIDE = "last_location_latitude";

    private static final String LAST_LOCATION_LAONGITUDE = "last_location_longitude";

    private static final String ENABLE_VOICE_NOTIFICATION = "enable_voice_notification";

    private static final String CONFIRM_ADD_ALARMS = "confirm_add_alarm";

    private static final LatLng DEFAULT_LOCATION = new LatLng(46.76915, 23.59091);

    private SharedPreferences sharedPrefs;

    public Settings(Context context) {
        this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isSoundNotificationEnabled() {
        return sharedPrefs.getBoolean(Settings.ENABLE_VOICE_NOTIFICATION, false);
    }

    public boolean isSpeedWarningEnabled() {
        return sharedPrefs.getBoolean(Settings.ENABLE_SPEED_WARNINGS, false);
    }

    /**
     * Unlike the other flags, this one is on when the user has never set it.
     */
    public boolean keepRoadDirection() {
        return sharedPrefs.getBoolean(Settings.KEEP_ROAD_DIRECTION, true);
    }

    public boolean confirmAddAlarm() {
        return sharedPrefs.getBoolean(Settings.CONFIRM_ADD_ALARMS, false);
    }


    /**
     * Reads the value as a string and parses it. A stored "500" gives 500, while a missing, blank
     * or non-numeric value such as "abc" gives 300.
     */
    public int getNotificationDistance() {
        String distance = sharedPrefs.getString(Settings.NOTIFICATION_DISTANCE, null);
        if (distance != null && distance.trim().length() > 0) {
            try {
                return Integer.parseInt(distance);
            } catch (NumberFormatException e) {
                // invalid value, fall back to the default distance
            }
        }
        return Settings.DEFAULT_NOTIFICATION_DISTANCE;
    }

    public String getCurrentSpeedUnit() {
        return sharedPrefs.getString(Settings.CURRENT_SPEED_UNIT,
                Settings.KM_PER_HOUR);
    }

    /**
     * Coordinates are saved as decimal strings because SharedPreferences has no double type.
     * commit writes them synchronously before returning, and a null location leaves the stored
     * position unchanged.
     */
    public void saveLastLocation(LatLng location) {
        if (location != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(LAST_LOCATION_LATITIDE, Double.valueOf(location.latitude).toString());
            editor.putString(LAST_LOCATION_LAONGITUDE, Double.valueOf(location.longitude).toString());
            editor.commit();
        }
    }

    public LatLng getLastLocation() {
        // Both keys must exist; if only one was saved, or neither, the fixed default position is
        // returned.
        if (sharedPrefs.contains(LAST_LOCATION_LATITIDE) && sharedPrefs.contains(LAST_LOCATION_LAONGITUDE)) {
            double latitude = Double.valueOf(sharedPrefs.getString(LAST_LOCATION_LATITIDE, "" + DEFAULT_LOCATION.latitude));
            double longitude = Double.valueOf(sharedPrefs.getString(LAST_LOCATION_LAONGITUDE, "" + DEFAULT_LOCATION.longitude));
            return new LatLng(latitude, longitude);
        } else {
            return DEFAULT_LOCATION;
        }
    }
}
