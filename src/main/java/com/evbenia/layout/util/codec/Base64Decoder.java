/*
 * Gives BlockStreamDecoder an atom of 4 characters and a decode step that turns each group into 1
 * to 3 bytes, depending on how many '=' end the group. The length argument is not read, since
 * every call consumes exactly 4 significant characters.
 */
package com.evbenia.layout.util.codec;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;

// Standard Base64 back to bytes. Each call reads one 4-character atom, skipping line breaks and
// other whitespace, and throws StreamExhaustedException when the input has ended.
public class Base64Decoder extends BlockStreamDecoder {

    @Override
    protected int getBytesPerAtom() {
        return 4;
    }

    @Override
    protected int getBytesPerLine() {
        return 72;
    }

    @Override
    protected void decodeBytes(PushbackInputStream in, OutputStream out, int length) throws IOException {
        int bits = 0;
        int padding = 0;
        // The 4 six-bit values are packed into 24 bits, most significant first.
        for (int i = 0; i < 4; i++) {
            int c = in.read();
            while (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                c = in.read();
            }
            if (c == -1) {
                if (i == 0) {
                    throw new StreamExhaustedException();
                }
                throw new IOException("Base64 input ends inside a group of 4 characters");
            }
            int value;
            // '=' counts as padding only in the third or fourth place. In the first two places it
            // falls through to valueOf and is rejected.
            if (c == '=' && i >= 2) {
                value = 0;
                padding++;
            } else {
                value = valueOf(c);
                // padding > 0 rejects a data character after '=': in "QQ=A", the A throws.
                if (value < 0 || padding > 0) {
                    throw new IOException("Not Base64: '" + (char) c + "'");
                }
            }
            bits = (bits << 6) | value;
        }
        // Example: "QQ==" gives bits 16<<18 | 16<<12 = 0x410000, so only 0x41 is written. One '='
        // keeps two bytes, and no padding keeps all three.
        out.write((bits >> 16) & 0xff);
        if (padding < 2) {
            out.write((bits >> 8) & 0xff);
        }
        if (padding < 1) {
            out.write(bits & 0xff);
        }
    }

    /**
     * Maps the standard alphabet: A-Z to 0-25, a-z to 26-51, 0-9 to 52-61, '+' to 62 and '/' to
     * 63. Anything else, including '-' and '_', gives -1.
     */
    private static int valueOf(int c) {
        if (c >= 'A' && c <= 'Z') {
            return c - 'A';
        } else if (c >= 'a' && c <= 'z') {
            return c - 'a' + 26;
        } else if (c >= '0' && c <= '9') {
            return c - '0' + 52;
        } else if (c == '+') {
            return 62;
        } else if (c == '/') {
            return 63;
        }
        return -1;
    }
}
