package com.garrilin.streannott.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.garrilin.streannott.application.AppController;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored credentials with AES (CBC, PKCS5 padding). The 128-bit key is made at random
 * on first use and kept in the app's own private preferences, so each install has its own. Each
 * value gets a random IV, which is kept in front of the cipher text; the result is Base64 text.
 */
public class SimpleCrypto {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String KEY_PREFERENCES = "credentials_key";
    private static final int KEY_BITS = 128;
    private static final int IV_LENGTH = 16;
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static SecretKey key;
    private static final SecureRandom random = new SecureRandom();

    private static synchronized SecretKey getKey() throws GeneralSecurityException {
        if (key == null) {
            SharedPreferences preferences = AppController.getInstance().getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE);
            String stored = preferences.getString("key", null);
            byte[] keyBytes;
            if (stored == null) {
                keyBytes = new byte[KEY_BITS / 8];
                random.nextBytes(keyBytes);
                preferences.edit().putString("key", Base64.encodeToString(keyBytes, Base64.NO_WRAP)).commit();
            } else {
                keyBytes = Base64.decode(stored, Base64.NO_WRAP);
            }
            key = new SecretKeySpec(keyBytes, "AES");
        }
        return key;
    }

    public static String encrypt(String cleartext) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(cleartext.getBytes(UTF8));

        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * Throws for text that encrypt did not produce, including the empty string.
     */
    public static String decrypt(String encrypted) throws Exception {
        byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
        if (data.length <= IV_LENGTH) {
            throw new GeneralSecurityException("Not an encrypted value");
        }

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(data, 0, IV_LENGTH));
        byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(decrypted, UTF8);
    }
}
