package ro.rallenia.radar.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Values shared by the client and the server.
 */
public interface Constants {
	/**
	 * Format of the alarm dates shown to the user.
	 */
	DateFormat DATE_FORMATER = new SimpleDateFormat("dd.MM.yyyy HH:mm");

	/**
	 * Address of the alarm server, used when the system property radar.server.url is not set.
	 */
	String DEFAULT_SERVER_URL = "http://localhost:8080";
}
