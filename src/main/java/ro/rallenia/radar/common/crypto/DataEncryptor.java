package ro.rallenia.radar.common.crypto;

import java.math.BigInteger;
import java.security.PublicKey;

/**
 * Encrypts data with an RSA public key.
 * 
 */
public class DataEncryptor extends BaseCrypto {

	private PublicKey key;

	public DataEncryptor(BigInteger modulus, BigInteger exponent) throws CryptoException {
		// The default of false matches DataDecryptor's default.
		this(modulus, exponent, false);
	}

	public DataEncryptor(BigInteger modulus, BigInteger exponent, boolean encryptUrlSafe) throws CryptoException {
		super(encryptUrlSafe);
		key = readPublicKey(modulus, exponent);
	}

	/**
	 * Encrypts the received data and returns it Base64 encoded.
	 * 
	 * @throws CryptoException
	 */
	public String encryptData(byte[] data) throws CryptoException {
		return super.encryptData(key, data);
	}

	public String encryptString(String string) throws CryptoException {
		// getBytes uses the platform default charset, so the receiver must decode with the same
		// one. Input is limited to one RSA block.
		return encryptData(string.getBytes());
	}
}
