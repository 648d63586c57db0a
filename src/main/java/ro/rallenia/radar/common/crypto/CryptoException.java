package ro.rallenia.radar.common.crypto;

/**
 * Thrown when a key can't be read or data can't be encrypted or decrypted.
 */
public class CryptoException extends Exception {
	private static final long serialVersionUID = 1L;

	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}
