package ro.rallenia.radar.common.crypto;

/**
 * Base64 encoding of the encrypted data, handed on to {@link java.util.Base64}.
 */
public class Base64 {
	/**
	 * Option flag: the URL and file name safe alphabet.
	 */
	public static final int URL_SAFE = 16;

	public static String encodeBytes(byte[] source, int options) {
		return ((options & URL_SAFE) != 0 ? java.util.Base64.getUrlEncoder() : java.util.Base64.getEncoder())
				.encodeToString(source);
	}

	public static byte[] decode(String s, int options) {
		return ((options & URL_SAFE) != 0 ? java.util.Base64.getUrlDecoder() : java.util.Base64.getDecoder()).decode(s);
	}
}
