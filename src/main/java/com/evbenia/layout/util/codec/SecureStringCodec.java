/*
 * Encrypts and decrypts strings with a symmetric cipher, turning ciphertext into Base64 text and
 * back. Every cipher setting is read from SecurePrefs on each call: the algorithm, the
 * transformation, the key and IV strings, and the charset used to turn text into bytes. Both
 * directions must therefore see the same stored values for a string to round-trip. encryptString
 * encrypts and then Base64-encodes, while decryptString Base64-decodes through Base64Decoder and
 * then decrypts.
 */
package com.evbenia.layout.util.codec;

import com.ylwl.fixpatch.AntilazyLoad;

import com.evbenia.layout.constant.UrlConfig;
import com.evbenia.layout.util.billing.SecurePrefs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureStringCodec {

    public SecureStringCodec() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public static String decryptString(String text) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] encrypted = decodeBase64(text);
        // Unlike AesEncryptor, the key bytes are used as they are, with no padding or truncating.
        // Their length in the stored charset must be one the stored algorithm accepts.
        byte[] keyBytes = SecurePrefs.getInstance().getString(UrlConfig.viparaKey2).getBytes(SecurePrefs.getInstance().getString(UrlConfig.encodeType));
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, SecurePrefs.getInstance().getString(UrlConfig.encryptAlgorithm));
        Cipher cipher = Cipher.getInstance(SecurePrefs.getInstance().getString(UrlConfig.cipherMode));
        byte[] ivBytes = SecurePrefs.getInstance().getString(UrlConfig.ivKey2).getBytes(SecurePrefs.getInstance().getString(UrlConfig.encodeType));
        // Mode 2 is Cipher.DECRYPT_MODE.
        cipher.init(2, keySpec, new IvParameterSpec(ivBytes));
        byte[] decrypted = cipher.doFinal(encrypted);
        // The plaintext is rebuilt with the same stored charset that encryptString used to get its
        // bytes.
        return new String(decrypted, SecurePrefs.getInstance().getString(UrlConfig.encodeType));
    }

    public static String encodeBase64(byte[] bytes) {
        return (new Base64Encoder()).encode(bytes);
    }

    public static String encryptString(String text) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] plain = text.getBytes(SecurePrefs.getInstance().getString(UrlConfig.encodeType));
        byte[] keyBytes = SecurePrefs.getInstance().getString(UrlConfig.viparaKey2).getBytes(SecurePrefs.getInstance().getString(UrlConfig.encodeType));
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, SecurePrefs.getInstance().getString(UrlConfig.encryptAlgorithm));
        Cipher cipher = Cipher.getInstance(SecurePrefs.getInstance().getString(UrlConfig.cipherMode));
        byte[] ivBytes = SecurePrefs.getInstance().getString(UrlConfig.ivKey2).getBytes(SecurePrefs.getInstance().getString(UrlConfig.encodeType));
        // Mode 1 is Cipher.ENCRYPT_MODE, and the key, IV and charset are read exactly as in
        // decryptString, so its output can be fed straight back there.
        cipher.init(1, keySpec, new IvParameterSpec(ivBytes));
        byte[] encrypted = cipher.doFinal(plain);
        // Strip any whitespace or line breaks the encoder inserts
        return encodeBase64(encrypted).replaceAll("[\\s*\t\n\r]", "");
    }

    public static byte[] decodeBase64(String text) throws IOException {
        // Empty input returns null rather than an empty array, and a null text throws from
        // isEmpty.
        if (text.isEmpty()) {
            return null;
        } else {
            Base64Decoder decoder = new Base64Decoder();
            return decoder.decodeToBytes(text);
        }
    }
}
