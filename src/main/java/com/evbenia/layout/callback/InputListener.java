/*
 * Receives sent text, and keyboard show and hide events with a height.
 */
package com.evbenia.layout.callback;

public interface InputListener {

    void send(String text);

    void keyBoardShow(int height);

    void keyBoardHide(int height);
}
