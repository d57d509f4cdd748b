/*
 * A picture's local file path and its url; only the url has a setter, so it can be filled in after
 * the object is created.
 */
package com.evbenia.layout.bean;

public class PictrueInfo {

    private String localPath;
    private String url;

    public PictrueInfo() {
    }

    public PictrueInfo(String localPath, String url) {
        this.localPath = localPath;
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
