package ro.rallenia.radar.android;

/**
 * 
 *         Dedicated class to define the custom permission needed to access the
 *         Google Maps API components
 * 
 */
public final class Manifest {

	/**
	 * Lowercase name matches android.Manifest.permission, so callers write
	 * Manifest.permission.MAPS_RECEIVE.
	 */
	public static final class permission {

		/**
		 * Permission to access the Google Maps Android API
		 */
		public static final String MAPS_RECEIVE = "com.example.mapdemo.permission.MAPS_RECEIVE";

	}
}
