/*
 * Gives BlockStreamEncoder an atom of 3 bytes and the step that writes each atom as 4 alphabet
 * characters.
 */
package com.evbenia.layout.util.codec;

import java.io.IOException;
import java.io.OutputStream;

// Standard Base64 (RFC 4648 alphabet, '=' padding): 3 bytes become 4 characters, 57 bytes
// (76 characters) per line.
public class Base64Encoder extends BlockStreamEncoder {

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    @Override
    protected int getBytesPerAtom() {
        return 3;
    }

    @Override
    protected int getBytesPerLine() {
        return 57;
    }

    // Writes the 4 characters for 1 to 3 bytes, padding the missing ones with '='.
    @Override
    protected void encodeBlock(OutputStream out, byte[] buffer, int offset, int length) throws IOException {
        // & 0xff undoes sign extension, so a byte such as (byte) 0xFF adds 255 and not -1.
        int bits = (buffer[offset] & 0xff) << 16;
        if (length > 1) {
            bits |= (buffer[offset + 1] & 0xff) << 8;
        }
        if (length > 2) {
            bits |= buffer[offset + 2] & 0xff;
        }
        out.write(ALPHABET[(bits >> 18) & 0x3f]);
        out.write(ALPHABET[(bits >> 12) & 0x3f]);
        // Example: the single byte 'M' (0x4D) gives bits 0x4D0000, whose first two values are 19
        // and 16, so the output is "TQ==".
        out.write(length > 1 ? ALPHABET[(bits >> 6) & 0x3f] : '=');
        out.write(length > 2 ? ALPHABET[bits & 0x3f] : '=');
    }
}
