/*
 * Defines alarm kinds, each giving an expiry a fixed number of minutes from now, and maps kinds to
 * and from integer ids based on position.
 */
package ro.rallenia.radar.common.data;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public enum AlarmType {
	POLICE {
		@Override
		public Date getExpiry() {
			return calculateExpiry(30);
		}
	},
	POLICE_RADAR {
		@Override
		public Date getExpiry() {
			return calculateExpiry(60);
		}
	},
	CAMERA {
		@Override
		public Date getExpiry() {
			return calculateExpiry(24 * 60);
		}
	},
	CONSTRUCTION {
		@Override
		public Date getExpiry() {
			// 7 * 24 * 60 = 10080 minutes, one week.
			return calculateExpiry(7 * 24 * 60);
		}
	},
	ACCIDENT {
		@Override
		public Date getExpiry() {
			return calculateExpiry(60);
		}
	};

	public abstract Date getExpiry();

	/**
	 * Each call starts from the current time, so repeated calls give later dates.
	 */
	private static Date calculateExpiry(int minutes) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, minutes);

		return cal.getTime();
	}

	public int getId() {
		// values() is in declaration order and enums compare by ordinal, so the search returns the
		// ordinal, e.g. CAMERA gives 2.
		return Arrays.binarySearch(values(), this);
	}

	public static AlarmType getAlarmType(int type) {
		// Inverse of getId; a type outside 0..4 throws ArrayIndexOutOfBoundsException.
		return values()[type];
	}
}
