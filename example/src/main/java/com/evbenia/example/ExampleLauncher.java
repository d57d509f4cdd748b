/*
 * Drives the SDK's startup flow inside Robolectric as a single test. It starts a PlatformServer
 * and puts its URL in the evbenia.server system property, then builds GameActivity. It then clicks
 * the agree button on the latest dialog and answers the activity's permission request as granted.
 * SDK callbacks are posted to the main looper, so await idles that looper until
 * GameActivity.events holds onAuthSuccess and the fragment tagged evbenia_login is attached. The
 * property is set before the activity is built because GameActivity.onCreate starts auth at once.
 */
package com.evbenia.example;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;

import com.evbenia.layout.main.HXGame;
import com.evbenia.stub.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example under Robolectric: starts the stand-in platform server, opens GameActivity, and
 * plays the player's part (accepts the terms, allows the permissions) until the login dialog shows.
 * Start it with: mvn -q test -Dtest=ExampleLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        PlatformServer server = new PlatformServer(0);
        System.setProperty("evbenia.server", "http://127.0.0.1:" + server.getPort());
        System.out.println("[launcher] stand-in server on port " + server.getPort());

        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Dialog terms = ShadowDialog.getLatestDialog();
        System.out.println("[launcher] terms shown: " + (terms != null && terms.isShowing()));
        click(terms.getWindow().getDecorView(), "evbenia_agree");

        // The array is whatever the activity last passed to requestPermissions.
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        System.out.println("[launcher] permissions asked: " + asked.length + "; the player allows them");
        // Robolectric shows no system permission UI, so the test grants the permissions on the
        // application shadow and then delivers the all-granted result to the activity itself.
        shadowOf(game.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The request code and the arrays go unchanged through GameActivity to
        // HXGame.onRequestPermissionsResult.
        game.onRequestPermissionsResult(1895, asked, granted);

        await(() -> GameActivity.events.contains("onAuthSuccess"));
        await(() -> loginDialogShowing(game));
        System.out.println("[launcher] login dialog shown: " + loginDialogShowing(game)
                + "; logged in: " + HXGame.isLogin());
        server.stop();
    }

    /**
     * Reports true only when a fragment with this tag exists and is attached; a missing fragment
     * counts as not showing.
     */
    private static boolean loginDialogShowing(GameActivity game) {
        android.app.Fragment dialog = game.getFragmentManager().findFragmentByTag("evbenia_login");
        return dialog == null ? false : dialog.isAdded();
    }

    /**
     * Resolves the view id from its resource name in the context's package. getIdentifier returns
     * 0 for an unknown name, in which case findViewById returns null and performClick throws.
     */
    private static void click(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        root.findViewById(id).performClick();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; Thread.sleep(5)) {
            ShadowLooper.idleMainLooper();
        }
    }
}
