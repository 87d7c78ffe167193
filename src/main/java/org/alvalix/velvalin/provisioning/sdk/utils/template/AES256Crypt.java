package org.alvalix.velvalin.provisioning.sdk.utils.template;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.velvaLin.common.utils.Logger;

/**
 * AES-256 helper. The 256-bit key is the SHA-256 digest of the key text the caller gives. The
 * cipher text is Base64 of a 16-byte IV followed by the AES/CBC/PKCS5Padding encrypted UTF-8 text.
 */
public class AES256Crypt {

    private static final String TAG = AES256Crypt.class.getCanonicalName();
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * @return the plain text, or null when the cipher text is missing, malformed or does not
     * decrypt with the key
     */
    public String decrypt(String cipherText, String key) {
        if (cipherText == null || key == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(cipherText, Base64.DEFAULT);
            if (data.length <= IV_LENGTH) {
                return null;
            }
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, UTF_8);
        } catch (Exception e) {
            Logger.d(TAG, "Unable to decrypt: " + e.getMessage());
            return null;
        }
    }
}
