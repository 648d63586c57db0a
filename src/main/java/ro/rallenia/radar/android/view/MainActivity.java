/*
 * Drives a driving-alert map screen: it checks for Play services, GPS and network, builds a Google
 * Map, and subscribes to fused location updates whose rate is retuned from the current speed. Each
 * accepted fix updates the speed readout, moves a car marker and a tilted camera, and then either
 * asks GetAlarmsTask for alarms or searches the cached list for the nearest alarm. Server results
 * come back through updateAlarmsFromServer. That method replaces the list, redraws markers and
 * reruns the nearest-alarm search, which drives the details panel, a red circle marker and a
 * sound. Button listeners reach the shared alarm list, the nearest alarm and the client id through
 * public methods. Location updates are requested in onConnected and removed in onStop before the
 * client disconnects.
 */
package ro.rallenia.radar.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ro.rallenia.radar.android.R;
import ro.rallenia.radar.android.data.Alarm;
import ro.rallenia.radar.android.exception.ExceptionHandler;
import ro.rallenia.radar.android.sound.SoundPlayer;
import ro.rallenia.radar.android.util.DeviceUuidFactory;
import ro.rallenia.radar.android.util.Logger;
import ro.rallenia.radar.android.util.Settings;
import ro.rallenia.radar.android.view.listeners.AddAlarmListener;
import ro.rallenia.radar.android.view.listeners.OpenConfirmListener;
import ro.rallenia.radar.android.view.listeners.VoteListener;
import ro.rallenia.radar.android.view.tasks.GetAlarmsTask;
import ro.rallenia.radar.common.Constants;
import ro.rallenia.radar.common.data.AlarmType;
import ro.rallenia.radar.common.exception.AlarmException;
import ro.rallenia.radar.common.exception.ErrorCodes;

/**
 * Acts as its own Play services connection callback and location listener, so the LocationClient
 * and every update request receive this instance.
 */
public class MainActivity extends BaseActivity implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

    private static final Logger logger = Logger.getLogger(MainActivity.class);

    /**
     * Supplies the user's speed unit, road-direction mode, notification distance and sound choice,
     * and holds the last location that is read back when the map is first built.
     */
    private Settings settings;
    /**
     * Created in onCreate before updateGPSSettings, which calls isConnected on it; connected in
     * onStart and disconnected in onStop.
     */
    private LocationClient locationClient;
    /**
     * One request object serves every subscription; updateGPSSettings changes its intervals and
     * displacement in place and submits it again.
     */
    private LocationRequest locationRequest;
    private GoogleMap map;
    /**
     * Built from a UUID's hashCode, so it only ever holds values in the int range despite the Long
     * type.
     */
    private Long clientId;

    private Marker myLocationMarker;

    /**
     * Bearing in degrees from the previous accepted fix to the latest one; stays 0 until two fixes
     * at least 10 m apart have been accepted.
     */
    private float bearing;
    /**
     * Last fix that passed the accuracy and 10 m filters; small moves don't replace it, so they
     * add up until one step covers 10 m.
     */
    private Location oldLocation;

    /**
     * Location passed with the most recent server response in updateAlarmsFromServer; null until
     * the first response, which keeps every accepted fix requesting alarms.
     */
    private Location oldLocationForDistance;// used to compute distance

    /**
     * Set when a request is started and used for the 5 second throttle in getAlarmsFromServer.
     */
    private Date dateOfLastRequestForAlarms;
    /**
     * Set when a response is stored and used for the 5 minute refresh in onLocationChanged.
     */
    private Date dateOfLastResponseForAlarms;

    /**
     * The same list instance for the activity's lifetime; updateAlarmsFromServer refills it in
     * place, so references obtained from getAlarms stay valid.
     */
    private List<Alarm> alarms = new ArrayList<Alarm>();

    private TextView currentSpeedText;

    /**
     * Alarm currently shown in the details panel; compared with equals to tell a newly nearest
     * alarm from the same one.
     */
    private Alarm closestAlarm;

    /**
     * Maps each drawn alarm marker to its alarm, so drawAlarmMarkers can remove exactly these
     * markers and leave the car and circle markers alone.
     */
    private Map<Marker, Alarm> markers = new HashMap<Marker, Alarm>();

    private SoundPlayer soundPlayer;

    private static final String M_UNIT_MEASURE = "m";
    private static final String KM_UNIT_MEASURE = "km";

    /**
     * Null until the first updateGPSSettings call, so that call always writes a profile into
     * locationRequest.
     */
    private GpsUpdate gpsUpdateSettings;

    /**
     * Red circle drawn over the nearest alarm; null whenever no alarm is nearest.
     */
    private Marker closestAlarmMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("Start MainActivity.onCreate");
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < 11) {
            // hide the title bar on older API levels
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // make sure we are running Google play services
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // The three checks are chained with else-if, so only the first failing one is reported,
        // and the setup below runs whatever the outcome.
        if (resultCode != ConnectionResult.SUCCESS) {
            logger.error("Could not find google services on device");
            handleException(new AlarmException(ErrorCodes.MISSING_GOOGLE_SERVICES));
        } else if (!isGPSEnabled()) {
            logger.info("GPS not enabled. Ask user if he wants to enable it");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(R.string.Dialog_Enable_GPS_Message);
            builder.setTitle(R.string.Dialog_Enable_GPS_Title);
            builder.setNegativeButton(R.string.No_Label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });
            // The positive answer opens the system location settings; the GPS check in this method
            // is not rerun when the user comes back.
            builder.setPositiveButton(R.string.Yes_Label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                    logger.debug("GPS not enabled. Open dialog to configure it.");
                    // Bring up the dialog that allows user to turn on GPS
                    Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(settingsIntent);
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (!isNetworkAvailable()) {
            logger.error("No network connection available");
            handleException(new AlarmException(ErrorCodes.NETWORK_NOT_AVAILABLE));
        }

        // Must exist before initializeMapIfNeeded, which reads the last location from it.
        settings = new Settings(this);

        // keep the screen on while the app is active
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        soundPlayer = new SoundPlayer(this);

        // get client UID
        UUID clientUUId = DeviceUuidFactory.getDeviceUuid();
        if (clientUUId == null) {
            // we have a problem generating an ID. Use alternate method
            clientUUId = DeviceUuidFactory.computeDeviceUuid(this);
            // Fallback id: the hash of a computed UUID, or the activity instance's own hash when
            // no UUID can be produced.
            clientId = clientUUId != null ? Long.valueOf(clientUUId.hashCode()) : Long.valueOf(this.hashCode());
        } else {
            clientId = Long.valueOf(clientUUId.hashCode());
        }

        // set layout and get a handle to the Map Fragment
        setContentView(R.layout.main);

        // The map can still be null after this call; onResume tries again.
        initializeMapIfNeeded();

        // create location client
        locationClient = new LocationClient(this, this, this);

        // use high accuracy location updates
        locationRequest = LocationRequest.create();
        // The request must exist before updateGPSSettings, which writes its intervals and reads
        // locationClient.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // A null location selects the FAST profile; the client is not connected yet, so the
        // request is only stored here and submitted later by onConnected.
        updateGPSSettings(null);

        // Each alarm-type button gets its own AddAlarmListener bound to one AlarmType.
        addListerToButton(R.id.policeButton, AlarmType.POLICE);
        addListerToButton(R.id.radarButton, AlarmType.POLICE_RADAR);
        addListerToButton(R.id.cameraButton, AlarmType.CAMERA);
        addListerToButton(R.id.accidentButton, AlarmType.ACCIDENT);
        addListerToButton(R.id.constructionButton, AlarmType.CONSTRUCTION);

        Button openConfirmButton = (Button) findViewById(R.id.openConfirmButton);
        openConfirmButton.setOnClickListener(new OpenConfirmListener(this));

        Button confirmButton = (Button) findViewById(R.id.confirmButton);
        // Confirm and invalidate share VoteListener; only the boolean differs, true for confirm
        // and false for invalidate.
        confirmButton.setOnClickListener(new VoteListener(this, true));

        Button invalidateButton = (Button) findViewById(R.id.invalidateButton);
        invalidateButton.setOnClickListener(new VoteListener(this, false));

        currentSpeedText = (TextView) findViewById(R.id.current_speed_txt);

        ImageView goHomeImage = (ImageView) findViewById(R.id.go_home);
        goHomeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Location myLocation = getMyLocation();
                // Without a map or a known location, the user gets GPS_NOT_ENABLED instead of a
                // camera move.
                if ((map == null) || (myLocation == null)) {
                    handleException(new AlarmException(ErrorCodes.GPS_NOT_ENABLED));
                } else {
                    // Zoom 16 matches the zoom used when the camera follows the car.
                    CameraUpdate restore = CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(),
                            myLocation.getLongitude()), 16.0F);
                    map.animateCamera(restore);
                }
            }
        });
    }

    /**
     * Attaches an AddAlarmListener for the given type to the view with the given id; that view
     * must be a Button or the cast fails.
     */
    private void addListerToButton(int viewId, AlarmType alarmType) {
        Button button = (Button) findViewById(viewId);
        button.setOnClickListener(new AddAlarmListener(this, alarmType));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if ((locationClient != null) && (!locationClient.isConnected())) {
            // This is called in onStart() so that we can know whether to
            // attempt to reconnect
            // if the user returns to the app
            locationClient.connect();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        logger.debug("On location changed");
        // The speed display and GPS profile are updated before the filters, so even rejected fixes
        // retune the update rate.
        updateCurrentSpeed(location);
        // Fixes with an accuracy radius over 100 m are dropped entirely: no marker, camera or
        // alarm work follows.
        if ((location == null) || (location.getAccuracy() > 100.0F)) {
            return;
        }
        if (oldLocation != null) {
            float distance = oldLocation.distanceTo(location);
            // Example: a fix 7 m from oldLocation returns here and leaves oldLocation and bearing
            // unchanged; a fix 12 m away passes and sets the bearing.
            if (distance < 10.0F) {
                logger.debug("Ignore distance because small distance: "
                        + oldLocation.distanceTo(location));
                return;
            }
            bearing = oldLocation.bearingTo(location);
        }

        logger.debug("Location seem to be ok. Start to update details for it");

        // Chooses between a server reload and a local nearest-alarm update; on the reload path the
        // nearest-alarm update is left to updateAlarmsFromServer when the response arrives.
        if (oldLocationForDistance != null) {
            float distance = oldLocationForDistance.distanceTo(location);
            // Reload after moving more than 5 km from where the last list was received: 5200 m
            // away starts a request, 4800 m does not.
            if (distance > 5000.0F) {
                logger.debug("We moved :" + distance + " m, so need to request alarms from server.");
                // we moved too much. reload alarms
                getAlarmsFromServer(false, location);
            } else {
                // update closest alarm based on new coordinates
                // check whenever 5 minutes have passed from last server
                // request
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, -5);
                Date deadline = calendar.getTime();
                // Example: a response stored 6 minutes ago is before the deadline of now minus 5
                // minutes, so a reload starts; after only 3 minutes the cached list is searched
                // instead.
                if ((dateOfLastResponseForAlarms != null) && dateOfLastResponseForAlarms.before(deadline)) {
                    logger.debug("Passed more than: 5 min since we requested alarms from server. Last request done at: "
                            + dateOfLastResponseForAlarms + ". Proceed with a new request.");
                    getAlarmsFromServer(false, location);
                } else {
                    showClosestAlarm(location);
                }
            }
        } else {
            // Until a response sets oldLocationForDistance, every accepted fix lands here; the 5
            // second throttle in getAlarmsFromServer limits how many requests actually start.
            logger.debug("Reading alarms first time");
            getAlarmsFromServer(false, location);
        }
        // Get coordinates of the current location
        LatLng latLngLocation = new LatLng(location.getLatitude(), location.getLongitude());

        // The car marker is redrawn on every accepted fix, including those that started a reload.
        drawMyLocationMarker(location);

        logger.debug("Move camera and save last location");

        // move camera to the current location
        CameraPosition.Builder builder = new CameraPosition.Builder();
        // Same zoom 16 and 60 degree tilt as the initial camera in initializeMapIfNeeded.
        builder.target(latLngLocation).zoom(16.0F).tilt(60);

        if (settings.keepRoadDirection()) {
            // In road-direction mode the camera turns with travel instead of the car icon; bearing
            // minus 360, e.g. 90 becoming -270, names the same compass direction.
            builder.bearing(bearing - 360);
        }
        CameraPosition cameraPosition = builder.build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // Stored so initializeMapIfNeeded can open a later map at this point.
        settings.saveLastLocation(latLngLocation);

        // Reached only for accepted fixes, so this is the base for the next distance and bearing.
        oldLocation = location;
    }

    /**
     * Converts the fix's speed from m/s into the user's unit and shows it rounded; a null fix or
     * one without speed shows 0. Example: 20 m/s gives 72 km/h, or 20 * 3600 / 1609.344 ≈ 44.7,
     * shown as 45 mph.
     */
    private void updateCurrentSpeed(Location location) {
        logger.debug("Updating current speed text");
        double currentSpeed = 0;
        // compute the speed only if the location provides it
        if ((location != null) && location.hasSpeed()) {
            float meterPerSec = location.getSpeed();
            if (Settings.KM_PER_HOUR.equals(settings.getCurrentSpeedUnit())) {
                // get current speed in km/h
                currentSpeed = (meterPerSec * 3600) / 1000;
            } else {
                // get the car speed in miles
                currentSpeed = (meterPerSec * 3600) / 1609.344;
            }
        }
        // Also retunes GPS; a null location here resets the profile to FAST.
        updateGPSSettings(location);
        // range for current speed
        if (currentSpeed > 1000.0) {
            currentSpeed = 999;
        }
        if (currentSpeed < 10.0) {
            currentSpeed = 0;
        }
        currentSpeedText.setText("" + Math.round(currentSpeed));
    }

    /**
     * Picks a profile from the speed in m/s: under 4.16 (about 15 km/h) FAST, under 13.8 (about 50
     * km/h) NORMAL, otherwise SLOW; 10 m/s gives NORMAL. A null location, or a fix without speed
     * for which getSpeed reports 0, gives FAST.
     */
    private void updateGPSSettings(Location location) {
        GpsUpdate newSettings = GpsUpdate.FAST;
        if (location != null) {
            if (location.getSpeed() < 4.16) {
                newSettings = GpsUpdate.FAST;
            } else if (location.getSpeed() < 13.8) {
                newSettings = GpsUpdate.NORMAL;
            } else {
                newSettings = GpsUpdate.SLOW;
            }
        }

        // Only a profile change touches the request, so steady driving doesn't resubmit it on
        // every fix.
        if (newSettings != gpsUpdateSettings) {
            logger.debug("Changing GPS update settings to:" + newSettings);
            gpsUpdateSettings = newSettings;
            locationRequest.setInterval(gpsUpdateSettings.getRefreshInterval());
            locationRequest.setFastestInterval(gpsUpdateSettings.getFastestRefreshInterval());
            locationRequest.setSmallestDisplacement(gpsUpdateSettings.getSmallestDisplacement());
            // The client keeps the request it was given, so a changed one is handed over again.
            if (locationClient.isConnected()) {
                locationClient.requestLocationUpdates(locationRequest, this);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back finishes the activity directly and reports the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Get a handle to the Map Fragment
        initializeMapIfNeeded();

        // set speed unit to appropriate text
        int speedUnitTextId = Settings.KM_PER_HOUR.equals(settings.getCurrentSpeedUnit()) ? R.string.Km_Per_Hour
                : R.string.Miles_Per_Hour;
        ((TextView) findViewById(R.id.current_speed_unit_txt)).setText(speedUnitTextId);

        // Shows 0 until the next fix and, through updateGPSSettings(null), returns to the FAST
        // profile.
        updateCurrentSpeed(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // disconnect Google Play components
        if (locationClient.isConnected()) {
            // Updates are removed before disconnecting; onStart reconnects and onConnected
            // subscribes again with the current request.
            locationClient.removeLocationUpdates(this);
        }
        locationClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Frees the SoundPlayer created in onCreate.
        soundPlayer.release();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.refresh_menu:
                // A manual refresh shows progress and uses getMyLocation, which is null while the
                // client is disconnected; it is still subject to the 5 second throttle.
                getAlarmsFromServer(true);
                break;
            case R.id.settings_menu:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.help_menu:
                // show instructions
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.about_menu:
                DialogFragment dialog = new AboutDialogFragment();
                dialog.show(getSupportFragmentManager(), AboutDialogFragment.class.getSimpleName());
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    // ----------------------------------------------------------------------------------------------------------------
    //
    // Methods required for GooglePlayServicesClient.ConnectionCallbacks and
    // GooglePlayServicesClient.OnConnectionFailedListener interfaces
    //
    // ---------------------------------------------------------------------------------------------------------------

    @Override
    public void onConnected(Bundle dataBundle) {
        // Also reached after each reconnect started by onStart or getMyLocation, so updates resume
        // with whatever profile locationRequest holds.
        logger.debug("Location Services connected");
        // every time a location update is received, onLocationChanged is called
        locationClient.requestLocationUpdates(locationRequest, this);
    }

    @Override
    public void onDisconnected() {
        logger.debug("Location Services disconnected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        logger.error("Problem encountered when trying to connect to Google Play Services:"
                + connectionResult.getErrorCode());
        // Only shows an error message; no reconnect is attempted here.
        new MessageDialog(this).showErrorMessage(getString(R.string.Google_Services_Error), null);
    }

    /**
     * @param newAlarm
     *            the alarm to add
     */
    public void addAlarm(Alarm newAlarm) {
        // Appends locally and redraws all markers; the nearest-alarm panel is not recomputed until
        // showClosestAlarm runs again.
        getAlarms().add(newAlarm);
        drawAlarmMarkers();
    }

    public Alarm getClosestAlarm() {
        return closestAlarm;
    }

    public void cleanClosestAlarm() {
        // Clears only the field; the panel and the red circle stay until showClosestAlarm runs,
        // which then treats any found alarm as new and plays its sound.
        closestAlarm = null;
    }

    public List<Alarm> getAlarms() {
        return alarms;
    }

    public void updateAlarmsFromServer(List<Alarm> alarms, Location location) {
        // The location and time stored here feed the 5 km and 5 minute reload rules in
        // onLocationChanged.
        List<Alarm> alarmsList = getAlarms();
        alarmsList.clear();
        alarmsList.addAll(alarms);
        oldLocationForDistance = location;
        dateOfLastResponseForAlarms = new Date();
        drawAlarmMarkers();
        // Uses getMyLocation rather than the stored location, so nothing is shown while the client
        // is disconnected.
        showClosestAlarm();
    }

    public void updateAlarm(Alarm alarm) {
        // A null alarm or an empty list leaves the list as it is; otherwise every entry with the
        // same id is replaced by the given alarm, which ends up last even if no id matched.
        // Markers and the panel are not redrawn here.
        if ((alarm == null) || (alarms == null) || (alarms.size() <= 0)) {
            return;
        }
        Iterator<Alarm> iterator = alarms.iterator();
        while (iterator.hasNext()) {
            Alarm processedAlarm = iterator.next();
            // Removal goes through the iterator so entries can be dropped while looping without a
            // ConcurrentModificationException.
            if (processedAlarm.getId().equals(alarm.getId())) {
                // remove old alarm
                iterator.remove();
            }
        }
        // add alarm with new like/dislike count
        alarms.add(alarm);
    }

    /**
     * Returns the client's last known fix, or null while disconnected, in which case it starts a
     * connection so a later call can succeed; every caller has to handle null.
     */
    public Location getMyLocation() {
        Location lastLocation = null;
        if (locationClient.isConnected()) {
            lastLocation = locationClient.getLastLocation();
        } else {
            // try to connect
            locationClient.connect();
        }
        return lastLocation;
    }

    /**
     * Delegates to ExceptionHandler with this activity as context; used by the startup checks, the
     * map setup and the go-home button.
     */
    public void handleException(AlarmException e) {
        ExceptionHandler.handleException(this, e);
    }

    public Long getClientId() {
        return clientId;
    }

    private void initializeMapIfNeeded() {
        logger.info("Method initializeMapIfNeeded called");
        // Runs in onCreate and onResume; once a map is obtained, the setup below happens only
        // once.
        if (map == null) {
            map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMap();

            // A null map is reported as missing Google services, and the next onResume tries
            // again.
            if (map == null) {
                handleException(new AlarmException(ErrorCodes.MISSING_GOOGLE_SERVICES));
            } else {
                logger.info("Map not initialized. Starting to initialize it");
                UiSettings uiSettings = map.getUiSettings();
                uiSettings.setZoomControlsEnabled(false);
                uiSettings.setCompassEnabled(true);
                // The go-home image replaces the built-in my-location button.
                uiSettings.setMyLocationButtonEnabled(false);
                uiSettings.setZoomGesturesEnabled(true);
                uiSettings.setTiltGesturesEnabled(true);
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                // Bottom padding equal to the action-button strip keeps the map's center and
                // controls above the buttons.
                int paddingBottom = getResources().getDimensionPixelSize(R.dimen.ActionButtonsHeight);
                map.setPadding(0, 0, 0, paddingBottom);

                // move to last know location
                LatLng lastKnownLocation = settings.getLastLocation();
                if (lastKnownLocation != null) {
                    logger.debug("Moving camera to last know location:" + lastKnownLocation);
                    // move camera to last location with details
                    CameraPosition.Builder builder = new CameraPosition.Builder();
                    builder.target(lastKnownLocation).zoom(16.0F).tilt(60);
                    CameraPosition cameraPosition = builder.build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else {
                    // With no stored location only the zoom is set; the first accepted fix moves
                    // the camera.
                    map.moveCamera(CameraUpdateFactory.zoomTo(16.0F));
                }

                // The adapter renders the titles and snippets built in pushAlarmDetailsInMarker.
                map.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));
            }
        }
    }

    private void drawMyLocationMarker(Location location) {
        // A null fix leaves any existing car marker in place.
        if (location == null) {
            return;
        }

        if (myLocationMarker != null) {
            // Removing first keeps a single car marker on the map.
            myLocationMarker.remove(); // remove old marker
        }
        logger.debug("Draw my location marker");
        // draw my location
        LatLng latLngLocation = new LatLng(location.getLatitude(), location.getLongitude());
        MarkerOptions myLocationOpt = new MarkerOptions();
        myLocationOpt.position(latLngLocation);
        // A centered anchor makes the icon rotate around the car's position.
        myLocationOpt.anchor(0.5f, 0.5f);
        myLocationOpt.title(getString(R.string.My_Car_Title));
        myLocationOpt.snippet(String.format(getString(R.string.My_Car_Details), location.getLatitude(),
                location.getLongitude()));
        // Only one of icon and camera follows the bearing: the icon here when road direction is
        // off, the camera in onLocationChanged when it is on.
        if (!settings.keepRoadDirection()) {
            // rotate car accordingly
            myLocationOpt.rotation(bearing);
        }
        myLocationOpt.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.map_car_icon)));
        myLocationMarker = map.addMarker(myLocationOpt);
    }

    private void drawAlarmMarkers() {
        // Only the alarm markers are removed, so the closest-alarm circle stays. My location is
        // redrawn at the end, and no new marker is drawn when no location is available yet.
        for (Marker marker : markers.keySet()) {
            marker.remove();
        }
        markers.clear();
        if ((alarms != null) && (alarms.size() > 0)) {
            for (Alarm alarm : alarms) {
                MarkerOptions alarmMarkerOpt = new MarkerOptions();
                alarmMarkerOpt.position(new LatLng(alarm.getLatitude().floatValue(), alarm.getLongitude().floatValue()));
                pushAlarmDetailsInMarker(alarmMarkerOpt, alarm);
                alarmMarkerOpt.icon(BitmapDescriptorFactory.fromResource(alarm.getIcon()));
                Marker marker = map.addMarker(alarmMarkerOpt);
                // Kept so the next redraw can remove exactly these markers.
                markers.put(marker, alarm);
            }
        }
        drawMyLocationMarker(getMyLocation());
    }

    /**
     * Sets the marker title to the alarm description and the snippet to a date, the separator from
     * CustomInfoWindowAdapter, and the like and dislike counts.
     */
    private void pushAlarmDetailsInMarker(MarkerOptions alarmMarkerOpt, Alarm alarm) {

        StringBuilder alarmDetails = new StringBuilder();

        // A confirmation date replaces the report date when present; showClosestAlarm applies the
        // same rule to the panel date.
        if (alarm.getConfirmed() != null) {
            alarmDetails.append(getString(R.string.Confirmed_Label)).append(" ");
            alarmDetails.append(Constants.DATE_FORMATER.format(alarm.getConfirmed()));
        } else {
            alarmDetails.append(getString(R.string.Reported_Label)).append(" ");
            alarmDetails.append(Constants.DATE_FORMATER.format(alarm.getReported()));
        }

        String likes = String.format(getString(R.string.Alarm_Confirm_Details), alarm.getLikes(), alarm.getDislikes());
        alarmDetails.append(CustomInfoWindowAdapter.TEXT_SEPARATOR).append(likes);

        alarmMarkerOpt.title(alarm.getDescription(this));
        alarmMarkerOpt.snippet(alarmDetails.toString());

    }

    /**
     * Public form used by the refresh menu; the location comes from getMyLocation and may be null.
     */
    public void getAlarmsFromServer(final boolean showProgress) {
        getAlarmsFromServer(showProgress, getMyLocation());
    }

    private void getAlarmsFromServer(final boolean showProgress, final Location location) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, -5);
        // Example: a request at t and another at t + 3 s skips the second; one at t + 6 s starts a
        // new GetAlarmsTask. The stamp is set when a task starts, not when it succeeds.
        if (dateOfLastRequestForAlarms == null || dateOfLastRequestForAlarms.before(calendar.getTime())) {
            // allow a call at each 5 s to prevent weird situations like 100 of
            // calling alarms from server
            dateOfLastRequestForAlarms = new Date();
            new GetAlarmsTask(this, location, showProgress).execute();
        } else {
            logger.warn("Trying to get alarms from server earlier than 5 seconds. Will skip this request.");
        }

    }

    /**
     * Convenience form; does nothing when getMyLocation returns null.
     */
    public void showClosestAlarm() {
        showClosestAlarm(getMyLocation());
    }

    /**
     * Among alarms closer than the notification distance that pass isCloserToMyLocation, picks the
     * one with the smallest distance and aligns the panel, circle and sound with it. The circle,
     * date and sound change only when the pick differs by equals from the previous one; distance,
     * name and vote texts refresh on every call.
     */
    public synchronized void showClosestAlarm(Location currentLocation) {
        logger.debug("Showing closestAlarm for current location");
        if (currentLocation == null) {
            return;
        }
        if ((alarms != null) && (alarms.size() > 0)) {
            // compute closests alarm for a given location
            Alarm foundClosestAlarm = null;
            // set max value
            Float shortestFoundDistance = Float.MAX_VALUE;
            int notificationDistance = settings.getNotificationDistance();
            for (Alarm alarm : alarms) {
                // The stored distance is refreshed for every alarm, matched or not, before it is
                // read.
                alarm.updateDistanceToMyLocation(currentLocation);
                float distance = alarm.getDistanceToMyLocation();

                // TODO here we can include additional environment variables
                // like :
                // - direction
                // - current speed + acceleration =
                if ((distance < notificationDistance) && (distance < shortestFoundDistance)
                        && alarm.isCloserToMyLocation()) {
                    shortestFoundDistance = distance;
                    foundClosestAlarm = alarm;
                }
            }
            // The panel is hidden only if an alarm was shown before; the field and the circle are
            // cleared either way.
            if (foundClosestAlarm == null) {
                if (closestAlarm != null) {
                    logger.debug("Reseting old closest alarm");
                    // remove old closes alarm from screen
                    showClosestAlarmDetails(false);
                }

                closestAlarm = null;

                if (closestAlarmMarker != null) {
                    closestAlarmMarker.remove();
                    closestAlarmMarker = null;
                }
            } else {
                logger.debug("Found closest alarm:" + foundClosestAlarm);
                // The same alarm as before skips the circle redraw and the sound, so the sound
                // plays once per newly nearest alarm.
                if (!foundClosestAlarm.equals(closestAlarm)) {

                    logger.debug("This is a NEW closest alarm");

                    // The panel is made visible only when going from no alarm to some alarm;
                    // switching between alarms leaves it visible.
                    if (closestAlarm == null) {
                        showClosestAlarmDetails(true);
                    }

                    closestAlarm = foundClosestAlarm;

                    if (closestAlarmMarker != null) {
                        closestAlarmMarker.remove();
                        closestAlarmMarker = null;
                    }

                    TextView alarmDateText = (TextView) findViewById(R.id.alarm_date_text);
                    String alarmDate = null;
                    if (closestAlarm.getConfirmed() != null) {
                        alarmDate = Constants.DATE_FORMATER.format(closestAlarm.getConfirmed());
                    } else {
                        alarmDate = Constants.DATE_FORMATER.format(closestAlarm.getReported());
                    }
                    alarmDateText.setText(alarmDate);

                    LatLng closestAlarmLatLng = new LatLng(closestAlarm.getLatitude().floatValue(), closestAlarm
                            .getLongitude().floatValue());

                    MarkerOptions options = new MarkerOptions();
                    options.position(closestAlarmLatLng);
                    pushAlarmDetailsInMarker(options, closestAlarm);
                    // The anchor at 0.8 of the image height places a point near the image bottom
                    // on the alarm position.
                    options.anchor(0.5f, 0.8f);
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.closest_alarm_circle));
                    closestAlarmMarker = map.addMarker(options);

                    if (settings.isSoundNotificationEnabled()) {
                        // play sound notification
                        soundPlayer.play(closestAlarm.getType());
                    }
                }
                // Example: 1500 m is over 1000 and shows as "1.5" km; exactly 1000 m is not and
                // shows as "1000" m. The %.1f format follows the default locale's decimal mark.
                if (shortestFoundDistance.intValue() > 1000) {
                    ((TextView) findViewById(R.id.distance_txt)).setText(String.format("%.1f",
                            shortestFoundDistance / 1000));
                    ((TextView) findViewById(R.id.distance_unitmeasure_txt)).setText(KM_UNIT_MEASURE);
                } else {
                    ((TextView) findViewById(R.id.distance_txt)).setText("" + shortestFoundDistance.intValue());
                    ((TextView) findViewById(R.id.distance_unitmeasure_txt)).setText(M_UNIT_MEASURE);
                }
                TextView alarmNameText = (TextView) findViewById(R.id.alarm_name_text);
                alarmNameText.setText(closestAlarm.getDescription(this));

                TextView likesText = (TextView) findViewById(R.id.confirm_count_txt);
                // getLikes and getDislikes must be non-null here, since toString is called on
                // them.
                likesText.setText(closestAlarm.getLikes().toString());
                TextView dislikesText = (TextView) findViewById(R.id.invalidate_count_txt);
                dislikesText.setText(closestAlarm.getDislikes().toString());
            }
        } else {
            // no alarms detected
            // remove old closest alarm from screen
            showClosestAlarmDetails(false);
            // Unlike the branch above, an empty list hides the panel even when nothing was shown.
            closestAlarm = null;
            // remove red circle
            if (closestAlarmMarker != null) {
                closestAlarmMarker.remove();
                closestAlarmMarker = null;
            }
        }
    }

    /**
     * Showing reveals the details and the open-confirm button but leaves confirmLayout as it is;
     * hiding also collapses confirmLayout, so the vote row closes together with the panel.
     */
    private void showClosestAlarmDetails(boolean closeToAnAlarm) {
        if (closeToAnAlarm) {
            // show closest alarm details

            findViewById(R.id.closest_alarm_details).setVisibility(View.VISIBLE);
            findViewById(R.id.openConfirmButton).setVisibility(View.VISIBLE);
        } else {
            // hide closest alarm details
            findViewById(R.id.closest_alarm_details).setVisibility(View.GONE);
            findViewById(R.id.confirmLayout).setVisibility(View.GONE);
            findViewById(R.id.openConfirmButton).setVisibility(View.GONE);
        }
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Checks only the GPS provider; network-based location being on does not count.
     */
    private boolean isGPSEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
