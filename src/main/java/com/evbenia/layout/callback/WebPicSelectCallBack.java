package com.evbenia.layout.callback;

// Only ever set to null; no member is called.
public interface WebPicSelectCallBack {
}
