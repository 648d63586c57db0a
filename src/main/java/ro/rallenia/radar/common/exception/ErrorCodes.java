/*
 * Holds shared integer error codes, the key names for a code and its message, and the codes
 * treated as informational.
 */
package ro.rallenia.radar.common.exception;

import java.util.Arrays;
import java.util.List;

public interface ErrorCodes {
	int GENERAL_ERROR = 0;

	int ALARM_NOT_FOUND = 1;
	int ALARM_DELETED_TOO_MANY_DISLIKES = 2;
	int CANNOT_VOTE_YOUR_ALARM = 4;
	int DUPLICATE_VOTE = 5;
	int DUPLICATE_ALARM = 7;

	int GPS_NOT_ENABLED = 3;

	int NETWORK_NOT_AVAILABLE = 6;

	int MISSING_GOOGLE_SERVICES = 8;

	// version too old
	int VERSION_TOO_OLD = 100;

	String CODE_KEY = "error_code";
	String MESSAGE_KEY = "error_message";

	/**
	 * Holds only the alarm and vote codes; general, GPS, network, services and version codes are
	 * not included.
	 */
	List<Integer> INFO_MESSAGES = Arrays.asList(ALARM_NOT_FOUND,
			ALARM_DELETED_TOO_MANY_DISLIKES, CANNOT_VOTE_YOUR_ALARM,
			DUPLICATE_VOTE, DUPLICATE_ALARM);
}
