/*
 * Checks that DataEncryptor and DataDecryptor, built from the two halves of a freshly generated
 * 2048-bit RSA pair, round-trip a string in both encodings, and that a decryptor from an unrelated
 * pair throws CryptoException.
 */
package ro.rallenia.radar.common.crypto;

import static org.junit.Assert.assertEquals;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.Test;

public class CryptoTest {

    /**
     * Each call makes a new pair, so the wrong-key test gets two unrelated keys.
     */
    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.genKeyPair();
    }

    private static DataEncryptor encryptor(KeyPair pair, boolean urlSafe) throws CryptoException {
        RSAPublicKey key = (RSAPublicKey) pair.getPublic();
        return new DataEncryptor(key.getModulus(), key.getPublicExponent(), urlSafe);
    }

    private static DataDecryptor decryptor(KeyPair pair, boolean urlSafe) throws CryptoException {
        RSAPrivateKey key = (RSAPrivateKey) pair.getPrivate();
        return new DataDecryptor(key.getModulus(), key.getPrivateExponent(), urlSafe);
    }

    @Test
    public void roundTripInBothEncodings() throws Exception {
        KeyPair pair = newKeyPair();
        // Both sides get the same flag, so each encoding is checked only against itself.
        for (boolean urlSafe : new boolean[] { false, true }) {
            String encrypted = encryptor(pair, urlSafe).encryptString("client 42 at 46.76915,23.59091");
            // The text is plain ASCII, so the default charset of new String reads it back
            // unchanged.
            assertEquals("client 42 at 46.76915,23.59091", new String(decryptor(pair, urlSafe).decryptData(encrypted)));
        }
    }

    @Test(expected = CryptoException.class)
    public void wrongPrivateKeyFails() throws Exception {
        String encrypted = encryptor(newKeyPair(), false).encryptString("secret");
        // The test passes only if this throws CryptoException; returning wrong bytes without
        // throwing fails it.
        decryptor(newKeyPair(), false).decryptData(encrypted);
    }
}
