/*
 * Builds RSA keys from a modulus and an exponent, encrypts bytes with a public key into Base64
 * text, and reverses this with a private key. The URL-safe choice made at construction applies
 * both when encoding and when decoding. Both sides must therefore be built with the same flag.
 * generateKeys creates a fresh 2048-bit pair and prints its modulus and exponents to standard
 * output through printKey, in the same form that readKey accepts.
 */
package ro.rallenia.radar.common.crypto;

import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * Base class for crypto operations.
 * 
 */
public abstract class BaseCrypto {
	private static final String CHIPER_NAME = "RSA/ECB/PKCS1Padding";
	private static final String RSA_ALG = "RSA";

	/**
	 * Chooses the URL-safe Base64 option for both encryptData and dencryptData.
	 */
	private boolean encodeSafeUrl;

	public BaseCrypto(boolean encodeSafeUrl) {
		this.encodeSafeUrl = encodeSafeUrl;
	}

	/**
	 * Read RSA key from modulus and exponent.
	 */
	protected Key readKey(boolean publicKey, BigInteger modulus, BigInteger exponent) throws CryptoException {
		try {
			Key key;
			KeyFactory fact = KeyFactory.getInstance(RSA_ALG);

			// The same exponent argument is read as a public or a private exponent depending on
			// this flag.
			if (publicKey) {
				RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
				key = fact.generatePublic(keySpec);
			} else {
				RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(modulus, exponent);
				key = fact.generatePrivate(keySpec);
			}
			return key;
		} catch (Exception e) {
			// Any failure, such as an unavailable algorithm or an invalid key spec, is wrapped in
			// a CryptoException.
			throw new CryptoException("Could not load key", e);
		}
	}

	protected PrivateKey readPrivateKey(BigInteger modulus, BigInteger exponent) throws CryptoException {
		return (PrivateKey) readKey(false, modulus, exponent);
	}

	protected PublicKey readPublicKey(BigInteger modulus, BigInteger exponent) throws CryptoException {
		return (PublicKey) readKey(true, modulus, exponent);
	}

	protected String encryptData(PublicKey pubKey, byte[] data) throws CryptoException {
		try {
			Cipher cipher = Cipher.getInstance(CHIPER_NAME);
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);
			// PKCS#1 v1.5 padding takes 11 bytes, so a 2048-bit (256-byte) key encrypts at most
			// 245 bytes; longer input fails here and becomes a CryptoException.
			byte[] cipherData = cipher.doFinal(data);
			return Base64.encodeBytes(cipherData, encodeSafeUrl ? Base64.URL_SAFE : 0);
		} catch (Exception e) {
			throw new CryptoException("Could not encrypt data", e);
		}
	}

	protected byte[] dencryptData(PrivateKey privateKey, String data) throws CryptoException {
		try {
			Cipher cipher = Cipher.getInstance(CHIPER_NAME);
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			// Decodes the Base64 text first, then decrypts, which is the reverse of the order used
			// in encryptData.
			return cipher.doFinal(Base64.decode(data, encodeSafeUrl ? Base64.URL_SAFE : 0));
		} catch (Exception e) {
			e.printStackTrace();
			throw new CryptoException("Could not decrypt data", e);
		}
	}

	public void generateKeys() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(RSA_ALG);
		kpg.initialize(2048);
		KeyPair kp = kpg.genKeyPair();

		KeyFactory fact = KeyFactory.getInstance(RSA_ALG);
		// Extracts the modulus and exponents from the generated keys so they can be printed as
		// numbers.
		RSAPublicKeySpec pub = fact.getKeySpec(kp.getPublic(), RSAPublicKeySpec.class);
		RSAPrivateKeySpec priv = fact.getKeySpec(kp.getPrivate(), RSAPrivateKeySpec.class);

		printKey("Public", pub.getModulus(), pub.getPublicExponent());
		printKey("Private", priv.getModulus(), priv.getPrivateExponent());

	}

	/**
	 * Prints the contents of the received key.
	 */
	public void printKey(String keyType, BigInteger modulus, BigInteger exponent) throws IOException {
		System.out.println("------------------------------------------------------------------------");
		System.out.println(keyType);
		System.out.println("------------------------------------------------------------------------");
		System.out.println("Modulus=" + modulus.toString());
		System.out.println("Exponent=" + exponent.toString());
		System.out.println("------------------------------------------------------------------------");
		System.out.println("");
	}
}
