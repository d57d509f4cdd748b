package com.evbenia.layout;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNotNull;

/** What a player does and sees on the SDK's screens: views by their resource names, dialogs, toasts. */
public final class Ui {

    public static <T extends View> T find(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        T view = root.findViewById(id);
        assertNotNull(idName, view);
        return view;
    }

    public static void click(View root, String idName) {
        find(root, idName).performClick();
    }

    public static void type(View root, String idName, String text) {
        ((TextView) find(root, idName)).setText(text);
    }

    /** The content of the dialog shown last. */
    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog.getWindow().getDecorView();
    }

    /** The text of the toast shown last (ToastUtil's own view or a plain toast), once posted ones are shown. */
    public static String lastToast() {
        ShadowLooper.idleMainLooper();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) find(toast.getView(), "evbenia_pay_toast_message_tv")).getText().toString();
    }
}
