/*
 * Two int constants: 1 for landscape and 2 for portrait.
 */
package com.evbenia.layout.bean;

// The orientation a game passes as extData "Screentype".
public class ScreenType {

    public static final int SCREEN_LAND = 1;

    public static final int SCREEN_PORT = 2;
}
