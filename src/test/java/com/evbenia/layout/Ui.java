/*
 * Lets tests act on the SDK's screens by resource id names instead of generated R ids: find
 * resolves a name through the view's Resources and fails the test when no view matches, and click
 * and type build on it. dialog, lastToast, sslError and appLink read through Robolectric shadows
 * what the SDK showed or started, idling the main looper where posted work must land first.
 */
package com.evbenia.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What a player does and sees on the SDK's screens: views by their resource names, dialogs, toasts. */
public final class Ui {

    public static <T extends View> T find(View root, String idName) {
        // getIdentifier returns 0 for an unknown name. findViewById then yields null, and
        // assertNotNull fails with the name as its message.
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
        // Only the newest dialog counts, whether or not it is still showing.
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
        // A toast with no custom view is a plain text toast. Otherwise its text sits in the SDK's
        // message TextView inside that view.
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) find(toast.getView(), "evbenia_pay_toast_message_tv")).getText().toString();
    }

    /** What page's WebViewClient tells the handler of a certificate error, tapping "continue" if it asks. */
    public static String sslError(WebView page) {
        StringBuilder told = new StringBuilder();
        // The handler records which of its methods the client calls. null is passed as the
        // SslError.
        shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
            public void proceed() {
                told.append("proceed");
            }

            public void cancel() {
                told.append("cancel");
            }
        }, null);
        // Nothing recorded means the client asked with an AlertDialog first. Clicking its positive
        // button and then idling the looper lets the answer reach the handler.
        if (told.length() == 0) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        return told.toString();
    }

    /** The intent page starts for a wallet app link (its selector naming the app): its data and selector. */
    public static String appLink(WebView page) {
        // Calls the page's client directly with an intent: URL. The activity it started is then
        // read from the application's shadow.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "intent://platformapi/startapp?appId=20000067#Intent;scheme=alipays;SEL;package=com.eg.wallet;end");
        // getNextStartedActivity also consumes the intent, so a second call would return the next
        // one, or null.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started.getDataString() + " " + started.getSelector();
    }
}
