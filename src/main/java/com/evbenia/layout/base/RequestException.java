/*
 * A checked exception that carries only a message; the two-argument constructor takes a code but
 * passes on just the message.
 */
package com.evbenia.layout.base;

// A request that failed before a reply could be used; the message is shown to the user.
// No caller reads the code.
public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }

    public RequestException(int code, String message) {
        super(message);
    }
}
