package ro.rallenia.radar.android.data;

import android.content.Context;
import android.location.Location;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnore;

import ro.rallenia.radar.android.R;
import ro.rallenia.radar.common.data.AlarmType;

/**
 * Extends the Alarm from common. Add UI specific stuff.
 * 
 */
@JsonAutoDetect
public class Alarm extends ro.rallenia.radar.common.data.Alarm {

    private static final long serialVersionUID = 6794872925236118623L;

    /**
     * Starts at Float.MAX_VALUE so the first real location always differs by more than 10 and gets
     * recorded, and that first update always sets closeToMyLocation to true.
     */
    private float distanceToMyLocation = Float.MAX_VALUE;

    private boolean closeToMyLocation;

    public Alarm() {
        super();
    }

    /**
     * Create new Alarm with given arguments.
     * 
     * @param type {@link AlarmType}
     * @param client the client
     * @param latitude current latitude
     * @param longitude current longitude
     */
    public Alarm(AlarmType type, Long client, Float latitude, Float longitude) {
        super(type, client, latitude, longitude);
    }

    /**
     * Return a location object representing current alarm position.
     * 
     * @return the currents alarm location.
     */
    @JsonIgnore
    public Location getLocation() {
        // Only the coordinates are set, and the provider name is left empty. The object is used
        // only for distance calculations.
        Location location = new Location("");
        location.setLatitude(getLatitude());
        location.setLongitude(getLongitude());
        return location;
    }

    /**
     * Estimates the distance between the alarm location and the current
     * location.
     * 
     * @param myLocation the current location
     */
    public void updateDistanceToMyLocation(Location myLocation) {
        // A null location leaves both the distance and the closer flag unchanged.
        if (myLocation != null) {
            float distance = myLocation.distanceTo(getLocation());
            // Changes of 10 meters or less are ignored, so GPS jitter neither moves the stored
            // distance nor flips the flag. For example, with 500 stored, a reading of 505 is
            // dropped, while 480 is stored and marks the alarm as closer.
            if (Math.abs(distance - distanceToMyLocation) > 10) {//if true, update the distance
                // True when the new distance is not greater than the last recorded one, meaning
                // the user is approaching.
                closeToMyLocation = distance <= distanceToMyLocation;
                distanceToMyLocation = distance;
            }
        }
    }

    @JsonIgnore
    public float getDistanceToMyLocation() {
        return distanceToMyLocation;
    }

    /**
     * Estimates the distance between this alarm and an other one
     * 
     * @param otherAlarm the other alarm
     * @return the distance measured in meters
     */
    @JsonIgnore
    public float getDistanceToAlarm(Alarm otherAlarm) {
        // Straight-line distance in meters between the two alarm positions.
        return getLocation().distanceTo(otherAlarm.getLocation());
    }

    @JsonIgnore
    public boolean isCloserToMyLocation() {
        return closeToMyLocation;
    }

    @JsonIgnore
    public int getIcon() {
        return getIcon(getType());
    }

    /**
     * The type must not be null, because the switch dereferences it. Types not listed keep the
     * police icon.
     */
    @JsonIgnore
    public static int getIcon(AlarmType type) {
        int icon = R.drawable.police_map_icon;
        switch (type) {
            case POLICE:
                icon = R.drawable.police_map_icon;
                break;
            case ACCIDENT:
                icon = R.drawable.accident_map_icon;
                break;
            case POLICE_RADAR:
                icon = R.drawable.radar_map_icon;
                break;
            case CAMERA:
                icon = R.drawable.camera_map_icon;
                break;
            case CONSTRUCTION:
                icon = R.drawable.roadwork_map_icon;
                break;
        }
        return icon;
    }
    
    @JsonIgnore
    private int getDescription() {
        // Types not listed keep the police description.
        int description = R.string.PoliceAlarm_Desc;
        switch (getType()) {
            case POLICE:
                description = R.string.PoliceAlarm_Desc;
                break;
            case ACCIDENT:
                description = R.string.AccidentAlarm_Desc;
                break;
            case POLICE_RADAR:
                description = R.string.RadarAlarm_Desc;
                break;
            case CAMERA:
                description = R.string.CameraAlarm_Desc;
                break;
            case CONSTRUCTION:
                description = R.string.ConstructionAlarm_Desc;
                break;
        }
        return description;
    }

    @JsonIgnore
    public String getDescription(Context context) {
        return context.getResources().getString(getDescription());
    }

}
