/*
 * Checks SecureStringCodec's Base64 against java.util.Base64, and DesUtil's decryption against the
 * JDK's own DES cipher.
 */
package com.evbenia.layout.util;

import com.evbenia.layout.util.codec.SecureStringCodec;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import static org.junit.Assert.assertEquals;

public class CodecTest {

    @Test
    public void base64RoundTripsTextAcrossLinesAndPadding() throws Exception {
        // Lengths 1, 2 and 3 give two, one and no padding characters, and the long text makes the
        // encoder wrap lines.
        for (String text : new String[]{"a", "ab", "abc", "登录 SDK 测试 – a line longer than fifty-seven bytes, so the encoder wraps it"}) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            String encoded = SecureStringCodec.encodeBase64(bytes);
            // Whitespace is stripped before comparing, since the codec's output may contain line
            // breaks.
            assertEquals(java.util.Base64.getEncoder().encodeToString(bytes), encoded.replaceAll("\\s", ""));
            assertEquals(text, new String(SecureStringCodec.decodeBase64(encoded), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void desUtilDecryptsWhatDesWithItsKeyEncrypted() throws Exception {
        byte[] key = "CHANGEME".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // The key bytes also serve as the IV here, so decryption only matches if DesUtil does the
        // same.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                new IvParameterSpec(key));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal("user%3Dplayer%201".getBytes(StandardCharsets.UTF_8))) {
            // The ciphertext goes to DesUtil as lowercase hex, two digits per byte.
            hex.append(String.format("%02x", b));
        }
        // The expected text is URL-decoded as well: %3D and %20 come back as = and a space.
        assertEquals("user=player 1", DesUtil.decrypt(hex.toString()));
    }
}
