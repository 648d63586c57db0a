package ro.rallenia.radar.android.view;

/**
 * Simple enum class used in establishing the gps provider updating behavior.
 * <li><b>FAST</b> frecvent and small updates</li>
 * <li><b>NORMAL</b> default update</li>
 * <li><b>SLOW</b> less frecvent but big changes updates</li>
 * 
 */
public enum GpsUpdate {

    /**
	 * frecvent and small updates
	 */
    FAST(250, 1000, 5),
    /**
     * default update
     */
    NORMAL(1000, 3000, 10),
    /**
	 * less frecvent but big changes updates
	 */
    SLOW(2000, 5000, 25);

    /**
     * In every constant, all three values rise from FAST to SLOW. A slower mode waits longer and
     * needs a larger move before reporting.
     */
    private long refreshInterval;

    private long fastestRefreshInterval;

    private float smallestDisplacement;

    /**
     * The arguments are refreshInterval, fastestRefreshInterval and smallestDisplacement, in that
     * order.
     */
    private GpsUpdate(long refreshInterval, long fastestRefreshInterval,
            float smallestDisplacement) {
        this.refreshInterval = refreshInterval;
        this.fastestRefreshInterval = fastestRefreshInterval;
        this.smallestDisplacement = smallestDisplacement;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }

    public long getFastestRefreshInterval() {
        return fastestRefreshInterval;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }

}
