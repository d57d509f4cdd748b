/*
 * Drives HXGame.auth through a Robolectric activity and checks what the game's AuthCallBack hears.
 * Before each test, setUp calls TestServer.get, logs out any earlier account, builds a fresh Game
 * activity and sets the saved user_services_content flag to false, which is the state in which the
 * first test expects the terms dialog. The auth helper builds the ext map the SDK reads and
 * records every callback in heard, so the assertions compare the full ordered list of outcomes.
 * answerPermissions completes the SDK's pending permission request and feeds the answer back
 * through Game, which forwards it to HXGame.onRequestPermissionsResult.
 */
package com.evbenia.layout.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.evbenia.layout.TestServer;
import com.evbenia.layout.TestServer.Result;
import com.evbenia.layout.Ui;
import com.evbenia.layout.account.LoginController;
import com.evbenia.layout.callback.AuthCallBack;
import com.evbenia.layout.dialog.bind.AgreementDialog;
import com.evbenia.layout.util.PreferenceUtil;
import com.evbenia.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A game starting the SDK: HXGame.auth, the game-terms dialog, the permissions, the channel key. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    /** The game's screen, which forwards its permission results to the SDK as a game must. */
    public static class Game extends Activity {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // answerPermissions calls this method directly, so this forwarding is the only route
            // by which the test's answers reach HXGame.
            HXGame.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    /**
     * Holds the outcome of every auth call in order, as "success" or "failed"; JUnit builds a new
     * instance for each test, so each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();
    private Game game;

    @Before
    public void setUp() throws Exception {
        // Its result is dropped here; the call runs before any HXGame call.
        TestServer.get();
        // Clears a session left by an earlier test, since HXGame is used through static calls that
        // outlive one test.
        HXGame.logoutAccount();
        game = Robolectric.buildActivity(Game.class).setup().get();
        // With this flag false, the first auth is expected to show the terms dialog. The second
        // test sets it true and answers permissions without touching any dialog.
        PreferenceUtil.getInstance(game).saveBooleanKey("user_services_content", false);
    }

    private void auth(String channelKey, String resApkPath) {
        HashMap<String, String> ext = new HashMap<>();
        ext.put("Screentype", "1");
        ext.put("ChannelKey", channelKey);
        ext.put("ResApkPath", resApkPath);
        HXGame.auth(game, ext, new AuthCallBack() {
            public void onAuthSuccess() {
                heard.add("success");
            }

            public void onAuthFailed() {
                heard.add("failed");
            }
        });
    }

    /**
     * The player answers Android's permission request, all alike except the one named (null for
     * none), which gets the other answer; the result reaches the game's Activity.
     */
    private void answerPermissions(boolean allow, String except) {
        // Reads the permissions the SDK last asked for from the shadow activity, so the answer
        // always matches the real request.
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // Works as an exclusive or of allow and the name match. With allow=true and
            // except=CAMERA, CAMERA gets false and every other permission true; with except=null,
            // every entry simply takes allow.
            boolean granted = allow != asked[i].equals(except);
            results[i] = granted ? PERMISSION_GRANTED : PERMISSION_DENIED;
            if (granted) {
                // Also grants the permission in the shadow application, so a later permission
                // check agrees with the result array.
                shadowOf(game.getApplication()).grantPermissions(asked[i]);
            }
        }
        // Delivered through the Game activity, so the SDK's handler receives the same permission
        // array it requested.
        game.onRequestPermissionsResult(1895, asked, results);
    }

    @Test
    public void authSucceedsAfterTheTermsAndThePermissionsAndTheTermsShowOnce() {
        auth("EvbeNia", null);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof AgreementDialog && terms.isShowing());
        // The game-terms page hides its back button and ignores the back key: no way to refuse it.
        assertEquals(View.GONE, Ui.find(Ui.dialog(), "evbenia_iv_back").getVisibility());
        // The page is kept past the dialog's dismissal so the certificate check can still be tried
        // at the end of the test.
        WebView page = Ui.find(Ui.dialog(), "evbenia_agreement_webview");
        // Back must leave the terms showing; agreeing is the only way forward.
        terms.onBackPressed();
        assertTrue(terms.isShowing());
        Ui.click(Ui.dialog(), "evbenia_agree");
        assertFalse(terms.isShowing());
        // Agreeing alone does not finish auth: the callback waits for the permission answer.
        assertTrue(heard.isEmpty());
        answerPermissions(true, null);
        assertEquals(Arrays.asList("success"), heard);

        // A second auth on the same activity shows no new dialog and reports success without
        // another permission answer, since the terms were accepted and the permissions granted.
        auth("EvbeNia", null);
        assertSame(terms, ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("success", "success"), heard);
        // The terms page never goes on past a bad certificate, even once the player said continue.
        assertEquals("cancel cancel", Ui.sslError(page) + " " + Ui.sslError(page));
    }

    @Test
    public void aDeniedPermissionEvenOneOrAForeignResourceApkFailsAuth() throws Exception {
        // The terms count as already accepted, so each auth here goes straight to the permission
        // request.
        PreferenceUtil.getInstance(game).saveBooleanKey("user_services_content", true);
        auth("EvbeNia", null);
        // Every permission denied gives the first "failed".
        answerPermissions(false, null);
        game = Robolectric.buildActivity(Game.class).setup().get(); // a new screen may ask again
        auth("EvbeNia", null);
        // Every permission is granted except CAMERA; that single refusal gives the second
        // "failed".
        answerPermissions(true, Manifest.permission.CAMERA);
        File foreign = new File(game.getCacheDir(), "res.apk");
        FileOutputStream out = new FileOutputStream(foreign);
        // These bytes are not an APK at all, and passing this path must give the third "failed".
        out.write("not the resource apk".getBytes());
        out.close();
        auth("EvbeNia", foreign.getPath());
        // Each of the three attempts reports exactly once, and none succeeds.
        assertEquals(Arrays.asList("failed", "failed", "failed"), heard);
    }

    @Test
    public void aChannelKeySendsTheAggregateRequestsToItsHost() throws Exception {
        PlatformServer server = TestServer.get();
        TestServer.startGame(game, null);
        // This channel key is expected to send its aggregate traffic to the platform-two host
        // checked below.
        auth("ylwl", null);
        assertEquals(Arrays.asList("success"), heard);
        TestServer.signIn("gina");
        Result login = new Result();
        new LoginController(game).loginByPhone("gina", "secret1", null, login);
        // The controller reports code 1 for this successful phone login.
        assertEquals(1, (int) login.await().code);
        HXGame.submitUserGameRole(game, "r1", "Mage", "3", "s1", "Server One", "0");
        // The role report is sent asynchronously. Waiting until both requests (the login and the
        // role) are recorded avoids asserting too early.
        TestServer.await(() -> server.received("aggregate.platform-two.example").size() == 2);
        // The aggregate login carries the plain account name, while the role report carries the
        // deep-login name with the platform-two suffix.
        assertEquals("Api/login gina|Api/getRole gina@platform-two", describe(server.received("aggregate.platform-two.example")));
    }

    /**
     * Joins each request as "path userName", separated by "|"; for example, two requests give
     * "Api/login gina|Api/getRole gina@platform-two", and an empty list gives "".
     */
    private static String describe(List<PlatformServer.Received> requests) {
        StringBuilder text = new StringBuilder();
        for (PlatformServer.Received r : requests) {
            text.append(text.length() > 0 ? "|" : "").append(r.path).append(" ").append(r.form.get("userName"));
        }
        return text.toString();
    }
}
