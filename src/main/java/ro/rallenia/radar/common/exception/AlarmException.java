/*
 * Signals an alarm failure by numeric code, optionally with a localized message, passing both to
 * CodedException.
 */
package ro.rallenia.radar.common.exception;

public class AlarmException extends CodedException {
	private static final long serialVersionUID = 1L;

	public AlarmException(int code) {
		super(code);
	}

	public AlarmException(int code, String localizedMessage) {
		super(code, localizedMessage);
	}
}
