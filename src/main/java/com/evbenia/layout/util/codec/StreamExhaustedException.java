/*
 * An IOException subtype with no message, letting a catch clause tell end of input apart from
 * other read failures.
 */
package com.evbenia.layout.util.codec;

import java.io.IOException;

// Thrown by a decoder when its input has ended; BlockStreamDecoder catches it to finish.
public class StreamExhaustedException extends IOException {

    public StreamExhaustedException() {
        super();
    }
}
