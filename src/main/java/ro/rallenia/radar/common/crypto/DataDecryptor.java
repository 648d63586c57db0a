package ro.rallenia.radar.common.crypto;

import java.math.BigInteger;
import java.security.PrivateKey;

/**
 * Decrypts data with an RSA private key.
 * 
 */
public class DataDecryptor extends BaseCrypto {

	private PrivateKey key;

	public DataDecryptor(BigInteger modulus, BigInteger exponent) throws CryptoException {
		// Defaults to the non-URL-safe encoding. This must match the DataEncryptor that produced
		// the data.
		this(modulus, exponent, false);
	}

	public DataDecryptor(BigInteger modulus, BigInteger exponent, boolean encryptUrlSafe) throws CryptoException {
		super(encryptUrlSafe);
		// The key is parsed once here, so invalid key values fail at construction with a
		// CryptoException.
		key = readPrivateKey(modulus, exponent);
	}

	/**
	 * Decrypts the received Base64 encoded data.
	 * 
	 * @throws CryptoException
	 */
	public byte[] decryptData(String data) throws CryptoException {
		return super.dencryptData(key, data);
	}
}
