/*
 * A global layout listener on the decor view compares each new visible-frame height with the last
 * recorded one. A change of 200 px or less leaves that baseline untouched, so small resizes add up
 * against it until they pass the threshold. The listener and the listening flag are read inside
 * the callback on each layout, so a listener set later hears the next change.
 */
package com.evbenia.layout.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the visible height of the activity's window. When it shrinks by more than 200 px the
 * soft keyboard is taken as shown, and when it grows back by more than 200 px as hidden; the
 * listener hears keyBoardShow / keyBoardHide with the change in px, but only between
 * startListening() and stopListening(). Listening is off at first.
 */
public class SoftKeyBoardListener {
    /**
     * The threshold is in raw pixels and is the same on every screen density.
     */
    private static final int MIN_KEYBOARD_HEIGHT = 200;
    private final View rootView;
    /**
     * This is the baseline height; 0 means no layout has been seen yet.
     */
    private int visibleHeight;
    private boolean listening;
    private OnSoftKeyBoardChangeListener listener;

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    public SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int height = rect.height();
                // The height is followed while not listening too, so a later start compares
                // with the current state.
                if (visibleHeight == 0) {
                    // The first layout only records the baseline and reports nothing.
                    visibleHeight = height;
                } else if (visibleHeight - height > MIN_KEYBOARD_HEIGHT) {
                    int keyboard = visibleHeight - height;
                    visibleHeight = height;
                    if (listening && listener != null) {
                        listener.keyBoardShow(keyboard);
                    }
                } else if (height - visibleHeight > MIN_KEYBOARD_HEIGHT) {
                    int keyboard = height - visibleHeight;
                    visibleHeight = height;
                    if (listening && listener != null) {
                        listener.keyBoardHide(keyboard);
                    }
                }
            }
        });
    }

    public void setListener(OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
    }

    public void startListening() {
        listening = true;
    }

    public void stopListening() {
        listening = false;
    }
}
