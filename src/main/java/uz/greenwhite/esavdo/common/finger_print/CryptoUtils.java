/*
 * Wraps one AndroidKeyStore RSA key pair under KEY_ALIAS for storing a short secret. The calls
 * come in this order: encode when the secret is saved, which creates the pair on its first call;
 * getCryptoObject for a cipher that the fingerprint prompt authenticates; then decode with that
 * cipher. removeKeyAlias deletes the pair, after which earlier encode output can no longer be
 * decoded and the next encode creates a fresh pair. Every public method catches all exceptions and
 * reports failure as null or does nothing.
 */
package uz.greenwhite.esavdo.common.finger_print;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.util.Base64;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * Keeps the touch-id login secret with an RSA key pair in the AndroidKeyStore. encode needs no
 * fingerprint (public key); decoding needs the cipher from getCryptoObject after the fingerprint
 * was accepted, because the private key requires user authentication.
 */
public class CryptoUtils {

    private static final String KEY_STORE = "AndroidKeyStore";
    /**
     * Every method uses this alias, so the app has only one pair at a time.
     */
    private static final String KEY_ALIAS = "esavdo_touch_id";
    private static final String TRANSFORMATION = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

    // The keystore's OAEP uses SHA-1 for MGF1, so both sides name it explicitly; otherwise some
    // providers default MGF1 to SHA-256 and the decryption fails.
    private static final OAEPParameterSpec OAEP_SPEC = new OAEPParameterSpec("SHA-256", "MGF1",
            MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);

    private static KeyStore getKeyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        // The AndroidKeyStore is loaded with no input stream, as it keeps its own storage.
        keyStore.load(null);
        return keyStore;
    }

    private static void generateKeyIfMissing(KeyStore keyStore) throws Exception {
        if (keyStore.containsAlias(KEY_ALIAS)) {
            return;
        }
        // The keystore's own provider generates the pair, so it is stored under KEY_ALIAS as soon
        // as generateKeyPair returns.
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEY_STORE);
        generator.initialize(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                .setUserAuthenticationRequired(true)
                .build());
        generator.generateKeyPair();
    }

    /**
     * Encrypts with the public key, creating the key pair first if it is missing. Returns Base64
     * text, or null on failure.
     */
    public static String encode(String input) {
        try {
            KeyStore keyStore = getKeyStore();
            generateKeyIfMissing(keyStore);
            // The public key is read from the certificate the keystore stores with the pair.
            PublicKey key = keyStore.getCertificate(KEY_ALIAS).getPublicKey();
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, OAEP_SPEC);
            // RSA-OAEP limits the plaintext size. With the default 2048-bit key and SHA-256 the
            // limit is 256 − 2·32 − 2 = 190 bytes of UTF-8, so the input must stay short.
            byte[] bytes = cipher.doFinal(input.getBytes("UTF-8"));
            // NO_WRAP keeps the result on one line. decode reads it back with the same flag.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A decrypting cipher on the private key for the fingerprint dialog; null when there is no key
     * or it can no longer be used (for example after a new fingerprint was enrolled).
     */
    public static FingerprintManagerCompat.CryptoObject getCryptoObject() {
        try {
            KeyStore keyStore = getKeyStore();
            // No password is given. When no entry exists under the alias, the key is null and init
            // below throws, which ends in the null return.
            PrivateKey key = (PrivateKey) keyStore.getKey(KEY_ALIAS, null);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The cipher is set up now but can only finish once the fingerprint prompt has
            // authenticated it.
            cipher.init(Cipher.DECRYPT_MODE, key, OAEP_SPEC);
            return new FingerprintManagerCompat.CryptoObject(cipher);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decrypts encode's output with the authenticated cipher; null on failure.
     */
    public static String decode(String encoded, Cipher cipher) {
        try {
            // Reverses encode: Base64 to bytes, then RSA-OAEP decryption, then UTF-8 text.
            byte[] bytes = Base64.decode(encoded, Base64.NO_WRAP);
            return new String(cipher.doFinal(bytes), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void removeKeyAlias() {
        try {
            getKeyStore().deleteEntry(KEY_ALIAS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
