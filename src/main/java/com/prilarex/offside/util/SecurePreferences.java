package com.prilarex.offside.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.prilarex.offside.core.OffsideAPP;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared preferences whose values are stored AES-encrypted. The AES key is derived from the secure
 * key given to the constructor; with encryptKeys the key names are stored as HMACs, so neither
 * names nor values are kept in plain text.
 */
public class SecurePreferences {

    private static final String TAG = SecurePreferences.class.getSimpleName();
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SharedPreferences mPreferences;
    private final SecretKeySpec mKey;
    private final boolean mEncryptKeys;

    public SecurePreferences(Context context, String preferenceName, String secureKey,
                             boolean encryptKeys) {
        mPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        mEncryptKeys = encryptKeys;
        try {
            byte[] keyBytes = MessageDigest.getInstance("SHA-256")
                    .digest(secureKey.getBytes(StandardCharsets.UTF_8));
            mKey = new SecretKeySpec(keyBytes, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encrypts the token and stores it under AUTH_TOKEN_PREFERENCES_KEY. The secure key is made on
     * first use and kept in the default preferences under PREFERENCES_KEY, where
     * OffsideAPI.loadAuthToken reads it.
     */
    public static void encryptAndStoreAuthToken(String authToken) {
        Context context = OffsideAPP.sAppContext;
        SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = defPrefs.getString(Constants.PREFERENCES_KEY, null);
        if (key == null) {
            byte[] random = new byte[32];
            new SecureRandom().nextBytes(random);
            key = Base64.encodeToString(random, Base64.NO_WRAP);
            defPrefs.edit().putString(Constants.PREFERENCES_KEY, key).commit();
        }
        new SecurePreferences(context, Constants.PREFERENCES_STORE, key, true)
                .put(Constants.AUTH_TOKEN_PREFERENCES_KEY, authToken);
    }

    private void put(String key, String value) {
        mPreferences.edit().putString(toKey(key), encrypt(value)).commit();
    }

    /**
     * The stored value decrypted, or null when there is none or it can't be decrypted with this
     * key.
     */
    public String getString(String key) {
        String stored = mPreferences.getString(toKey(key), null);
        if (stored == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, mKey,
                    new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH),
                    StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogHelper.e(TAG, "Can not decrypt preference", e);
            return null;
        }
    }

    /**
     * A fresh random IV for every value, stored in front of the cipher text.
     */
    private String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] data = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String toKey(String key) {
        if (!mEncryptKeys) {
            return key;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mKey.getEncoded(), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(key.getBytes(StandardCharsets.UTF_8)),
                    Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
