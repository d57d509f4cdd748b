/*
 * Encodes a byte stream as text, writing one line for each getBytesPerLine input bytes, with
 * encodeBlock turning each atom of getBytesPerAtom bytes into output. encodeStream points
 * printStream at the output and reads one line's worth at a time. For each line it calls
 * beginLine, encodes the atoms and ends the line, and endEncoding runs once at the end. encode is
 * the in-memory entry point and returns the text as ISO-8859-1.
 */
package com.evbenia.layout.util.codec;

import com.ylwl.fixpatch.AntilazyLoad;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public abstract class BlockStreamEncoder {

    /**
     * Set by setOutput at the start of encodeStream. writeNewLine writes through this field rather
     * than its out argument, so it must be set before any line ends.
     */
    protected PrintStream printStream;

    public BlockStreamEncoder() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    protected abstract int getBytesPerAtom();

    protected abstract int getBytesPerLine();

    protected void beginLine(OutputStream out, int length) {
    }

    protected void endEncoding(OutputStream out) {
    }

    // Fills the buffer as far as the stream allows and returns the number of bytes read.
    protected int readBlock(InputStream in, byte[] buffer) throws IOException {
        int count = 0;

        do {
            if (count >= buffer.length) {
                return buffer.length;
            }

            int value = in.read();
            if (value == -1) {
                // Returning 0 when the stream is empty on the first read is what stops
                // encodeStream's loop.
                return count;
            }

            buffer[count++] = (byte) value;
        } while (true);
    }

    protected void writeNewLine(OutputStream out) {
        this.printStream.println();
    }

    protected void setOutput(OutputStream out) {
        this.printStream = new PrintStream(out);
    }

    public void encodeStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[this.getBytesPerLine()];
        this.setOutput(out);

        int length;
        // The loop's update step writes the newline only when the body runs to its end. For
        // example, 60 bytes with 57-byte lines give one full line plus a newline, then a 3-byte
        // line that breaks out with no trailing newline. Empty input yields no lines at all.
        for (; (length = this.readBlock(in, buffer)) != 0; this.writeNewLine(out)) {
            this.beginLine(out, length);

            for (int offset = 0; offset < length; offset += this.getBytesPerAtom()) {
                // A final short atom is passed with its true length, so with 3-byte atoms and 2
                // bytes left the call gets length 2.
                if (this.getBytesPerAtom() + offset <= length) {
                    this.encodeBlock(out, buffer, offset, this.getBytesPerAtom());
                } else {
                    this.encodeBlock(out, buffer, offset, length - offset);
                }
            }

            if (length < this.getBytesPerLine()) {
                break;
            }
        }

        this.endEncoding(out);
    }

    public String encode(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);

        try {
            this.encodeStream(in, out);
            // "8859_1" maps every byte to one char, so the text matches the output bytes exactly.
            // Any failure is rethrown as an Error.
            return out.toString("8859_1");
        } catch (Exception ex) {
            throw new Error("CharacterEncoder.encode internal error");
        }
    }

    protected abstract void encodeBlock(OutputStream out, byte[] buffer, int offset, int length) throws IOException;
}
