package ro.rallenia.radar.common.exception;

/**
 * Exception that carries a numeric code, one of {@link ErrorCodes}.
 */
public class CodedException extends Exception {
	private static final long serialVersionUID = 1L;

	private int code;

	public CodedException(int code) {
		this.code = code;
	}

	public CodedException(int code, String localizedMessage) {
		super(localizedMessage);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
