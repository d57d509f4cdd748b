/*
 * Encrypts text with a symmetric cipher and renders the result as Base64 text. The algorithm,
 * transformation, key and IV are all read from SecurePrefs. encryptBytes gathers those settings,
 * buildKey fits the key to 16 bytes, and encryptToString chains the encryption with Base64Encoder.
 */
package com.evbenia.layout.util.codec;

import com.ylwl.fixpatch.AntilazyLoad;

import com.evbenia.layout.constant.UrlConfig;
import com.evbenia.layout.util.billing.SecurePrefs;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {

    public AesEncryptor() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    // Copies the key into a 16-byte buffer, truncating or zero-padding it.
    private static SecretKeySpec buildKey(String key) {
        // getBytes uses the platform default charset. For example, key "abc" gives 3 bytes, copied
        // into positions 0 to 2 with 13 zero bytes after them, while a 20-byte key keeps only its
        // first 16.
        byte[] keyBytes = key.getBytes();
        byte[] paddedKey = new byte[16];

        for (int i = 0; i < keyBytes.length && i < paddedKey.length; ++i) {
            paddedKey[i] = keyBytes[i];
        }

        return new SecretKeySpec(paddedKey, SecurePrefs.getInstance().getString(UrlConfig.encryptAlgorithm));
    }

    public static String encryptToString(String text) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return encodeBase64(encryptBytes(text));
    }

    public static String encodeBase64(byte[] bytes) {
        return (new Base64Encoder()).encode(bytes);
    }

    public static byte[] encryptBytes(String text) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = buildKey(SecurePrefs.getInstance().getString(UrlConfig.viparaKey));
        // A setting that was never stored comes back as "default", which Cipher.getInstance
        // rejects with NoSuchAlgorithmException.
        Cipher cipher = Cipher.getInstance(SecurePrefs.getInstance().getString(UrlConfig.cipherMode));
        // Mode 1 is Cipher.ENCRYPT_MODE. The IV string's default-charset bytes must have the
        // length the stored transformation expects, or init throws
        // InvalidAlgorithmParameterException.
        cipher.init(1, keySpec, new IvParameterSpec(SecurePrefs.getInstance().getString(UrlConfig.ivKey).getBytes()));
        return cipher.doFinal(text.getBytes());
    }
}
