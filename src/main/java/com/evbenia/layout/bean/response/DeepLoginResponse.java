/*
 * A reply's username and token, both read-only strings with no setters.
 */
package com.evbenia.layout.bean.response;

public class DeepLoginResponse {

    private String username;
    private String token;

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
