/*
 * Turns encoded text back into bytes by driving subclass hooks one line at a time. decodeToBytes
 * wraps the text in a byte stream and calls decodeStream. For each line, decodeStream asks
 * decodeLinePrefix for the line's length and splits that length into atoms of getBytesPerAtom
 * bytes. It hands each atom to decodeBytes and then calls afterLine. The loop has no other exit:
 * the run ends only when a hook throws StreamExhaustedException, which triggers onFinish.
 */
package com.evbenia.layout.util.codec;

import com.ylwl.fixpatch.AntilazyLoad;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

public abstract class BlockStreamDecoder {

    public BlockStreamDecoder() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public byte[] decodeToBytes(String text) throws IOException {
        byte[] raw = new byte[text.length()];
        // This String.getBytes overload keeps just the low eight bits of each char, so the text is
        // expected to hold single-byte characters only.
        text.getBytes(0, text.length(), raw, 0);
        ByteArrayInputStream in = new ByteArrayInputStream(raw);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        this.decodeStream(in, out);
        return out.toByteArray();
    }

    // Returns the number of bytes read, or -1 if the stream ended before any byte was read.
    protected int readBlock(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        // count is relative to offset, so bytes land in buffer from offset up to offset plus
        // length. A partial block returns the short count, so callers can tell it apart from end
        // of stream.
        int count = 0;

        do {
            if (count >= length) {
                return length;
            }

            int value = in.read();
            if (value == -1) {
                return count == 0 ? -1 : count;
            }

            buffer[count + offset] = (byte) value;
            ++count;
        } while (true);
    }

    protected abstract int getBytesPerAtom();

    protected void prepareDecode(PushbackInputStream in, OutputStream out) {
    }

    /**
     * The default hook reports a full line of getBytesPerLine bytes without consuming any input.
     */
    protected int decodeLinePrefix(PushbackInputStream in, OutputStream out) {
        return this.getBytesPerLine();
    }

    protected void decodeBytes(PushbackInputStream in, OutputStream out, int length) throws IOException {
        // The default hook ends decoding at once, since decodeStream only stops on this exception.
        throw new StreamExhaustedException();
    }

    protected void afterLine(PushbackInputStream in, OutputStream out) {
    }

    protected void onFinish(PushbackInputStream in, OutputStream out) {
    }

    protected abstract int getBytesPerLine();

    // Decodes line by line until the input signals its end by throwing StreamExhaustedException.
    public void decodeStream(InputStream in, OutputStream out) throws IOException {
        PushbackInputStream pushbackIn = new PushbackInputStream(in);
        this.prepareDecode(pushbackIn, out);

        try {
            int totalBytes = 0;

            while (true) {
                int lineLength = this.decodeLinePrefix(pushbackIn, out);
                int offset = 0;

                // Take 4-byte atoms and a 10-byte line: atoms go at offsets 0 and 4, then 12 is
                // neither below nor equal to 10, so the last call gets 10 - 8 = 2 bytes. An 8-byte
                // line instead ends with a full atom at offset 4.
                while (this.getBytesPerAtom() + offset < lineLength) {
                    this.decodeBytes(pushbackIn, out, this.getBytesPerAtom());
                    totalBytes += this.getBytesPerAtom();
                    offset += this.getBytesPerAtom();
                }

                if (this.getBytesPerAtom() + offset == lineLength) {
                    this.decodeBytes(pushbackIn, out, this.getBytesPerAtom());
                    totalBytes += this.getBytesPerAtom();
                } else {
                    this.decodeBytes(pushbackIn, out, lineLength - offset);
                    totalBytes += lineLength - offset;
                }

                this.afterLine(pushbackIn, out);
            }
        } catch (StreamExhaustedException ex) {
            // Any other IOException from the hooks skips onFinish and propagates to the caller.
            this.onFinish(pushbackIn, out);
        }
    }
}
