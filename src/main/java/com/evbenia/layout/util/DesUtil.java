/*
 * Turns a hex string back into plaintext. hexToBytes converts each pair of hex digits into one
 * byte, and decryptDes runs those bytes through DES in CBC mode with PKCS5 padding, using the
 * key's UTF-8 bytes as both the DES key and the IV. decrypt then URL-decodes the result as UTF-8.
 * Only decrypt is public, and any parsing, key or cipher failure reaches its caller as a checked
 * exception.
 */
package com.evbenia.layout.util;

import com.ylwl.fixpatch.AntilazyLoad;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtil {

    public DesUtil() {
        // Boolean.FALSE unboxes to false, so this branch never runs and only the class reference
        // inside it remains.
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    private static String decryptDes(String data, String key) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] bytesrc = hexToBytes(data);

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // DESKeySpec reads the first 8 key bytes, but the IV takes the whole byte array, and DES
        // in CBC mode needs an exactly 8-byte IV, so init succeeds only for keys that encode to 8
        // bytes.
        DESKeySpec dks = new DESKeySpec(key.getBytes("UTF-8"));

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(dks);

        IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));

        cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

        byte[] retByte = cipher.doFinal(bytesrc);
        // The String(byte[]) constructor decodes with the platform default charset.
        return new String(retByte);
    }

    /**
     * An odd-length input drops its last character because length / 2 truncates, and non-hex
     * characters throw NumberFormatException. For example, "0aFF" gives {0x0A, (byte) 0xFF}, which
     * is -1.
     */
    private static byte[] hexToBytes(String data) {
        byte[] results = new byte[data.length() / 2];
        for (int i = 0; i < results.length; i++) {
            results[i] = (byte) (Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16));
        }

        return results;
    }

    public static String decrypt(String data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String mKey = "CHANGEME";
        // The decrypted text is treated as form-encoded, so %XX sequences become UTF-8 characters
        // and '+' becomes a space.
        return URLDecoder.decode(decryptDes(data, mKey), "utf-8");
    }
}
