/*
 * A generic envelope whose data field takes the reply type T; only localHostURL can be set.
 */
package com.evbenia.layout.bean.response;

// The server's reply envelope. state "0" ok, "10" token expired, "4" token invalid; a non-null error_code is an error.
// localHostURL is the URL that was asked; the client sets it after parsing.
public class ResultWrapper<T> {

    private String state;
    private String error_code;
    private String errcMsg;
    private T data;
    /**
     * transient keeps it out of Gson and Java serialization, so no key in a reply can fill it.
     */
    private transient String localHostURL;

    public String getState() {
        return state;
    }

    public String getError_code() {
        return error_code;
    }

    public String getErrcMsg() {
        return errcMsg;
    }

    public T getData() {
        return data;
    }

    public String getLocalHostURL() {
        return localHostURL;
    }

    public void setLocalHostURL(String localHostURL) {
        this.localHostURL = localHostURL;
    }
}
