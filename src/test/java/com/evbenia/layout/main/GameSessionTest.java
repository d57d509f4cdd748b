/*
 * Exercises HXGame's calls made after startup against the shared TestServer. setUp logs out,
 * builds a plain Activity and calls TestServer.startGame, so each test begins with the SDK started
 * and no player logged in. The auth helper switches the channel key with no callback, login
 * completes a phone login through LoginController, and count tallies recorded requests by host and
 * path so a test can compare totals before and after an action. The assertions read HXGame's
 * answers alongside UserSession, DialogManager and the window manager to see what each call
 * changed.
 */
package com.evbenia.layout.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.evbenia.layout.TestServer;
import com.evbenia.layout.TestServer.Result;
import com.evbenia.layout.account.LoginController;
import com.evbenia.layout.account.ServerTimeLoader;
import com.evbenia.layout.account.UserInfoLoader;
import com.evbenia.layout.activity.UserCenter$TransPluginActivity;
import com.evbenia.layout.callback.ExitCallBack;
import com.evbenia.layout.floating.LogoFloatView;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.session.UserSession;
import com.evbenia.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The game's other calls on HXGame: exit, the role report, logout and the session queries. */
@RunWith(RobolectricTestRunner.class)
public class GameSessionTest {
    /**
     * Hosts under which the test server records traffic: the platform's own API here, and the
     * aggregate channel below.
     */
    private static final String PLATFORM = "user.platform-one.example";
    private static final String CHANNEL = "aggregate.platform-one.example";
    private final List<String> heard = new ArrayList<>();
    private PlatformServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        HXGame.logoutAccount();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestServer.startGame(activity, null);
    }

    private void auth(String channelKey) {
        HashMap<String, String> ext = new HashMap<>();
        ext.put("Screentype", "1");
        ext.put("ChannelKey", channelKey);
        // A null callback is passed because these tests only need the channel switched, not the
        // auth outcome.
        HXGame.auth(activity, ext, null);
    }

    private void login(String userName) throws Exception {
        // TestServer.signIn prepares the account first; the controller's result must then be 1 for
        // the login to count as done.
        TestServer.signIn(userName);
        Result login = new Result();
        new LoginController(activity).loginByPhone(userName, "secret1", null, login);
        assertEquals(1, (int) login.await().code);
    }

    private long count(String host, String path) {
        // Counts the matching requests recorded for host so far; tests read it before and after an
        // action to see whether a new request was sent.
        return server.received(host).stream().filter(r -> r.path.equals(path)).count();
    }

    @Test
    public void exitAsksThePlayerAndTellsTheGameTheChoice() {
        ExitCallBack game = new ExitCallBack() {
            public void onExit() {
                heard.add("exit");
            }

            public void onCancel() {
                heard.add("cancel");
            }
        };
        // 0 is not a dialog button here; it makes the loop press back instead, which must count as
        // a cancel.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, 0}) {
            HXGame.exit(activity, game);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            if (button == 0) {
                dialog.onBackPressed();
            } else {
                dialog.getButton(button).performClick();
            }
            // Runs the work posted to the main looper, so both the dismissal and the callback have
            // happened before the assertions.
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
        }
        // The positive button exits, while the negative button and back each report one cancel.
        assertEquals(Arrays.asList("exit", "cancel", "cancel"), heard);
    }

    @Test
    public void withTheChannelOffTheRoleGoesToThePlatformOnly() throws Exception {
        // A null channel key turns the aggregate channel off.
        auth(null);
        TestServer.signIn("hana");
        // Takes a baseline before the submit, so channel traffic from earlier tests does not
        // affect the comparison.
        long channelRoles = count(CHANNEL, "Api/getRole");
        HXGame.submitUserGameRole(activity, "r1", "Archer", "5", "s1", "Server One", "0");
        TestServer.await(() -> server.received(PLATFORM).stream()
                .anyMatch(r -> r.path.equals("Api/insetGameinfo") && "hana".equals(r.form.get("userName"))));
        // Once the platform request is seen, a short pause gives any channel request time to
        // arrive before checking that none did.
        Thread.sleep(200);
        assertEquals(channelRoles, count(CHANNEL, "Api/getRole"));
    }

    @Test
    public void logoutCancelsRequestsClosesTheSdkAndTellsTheGame() throws Exception {
        // The callback records the login state and whether an SDK dialog is showing at the moment
        // it fires, which shows that logout closes everything before the game is told.
        HXGame.registerLogoutCallBack(() -> heard.add("logout " + HXGame.isLogin() + " " + DialogManager.getInstance().isDialogShowing()));
        login("ivan");
        assertTrue(floatButtonShown());
        // Opens the exit dialog so that logout has an SDK dialog to close.
        HXGame.exit(activity, null);
        Result running = new Result();
        // This request is left in flight across the logout, and its Result must stay empty.
        new UserInfoLoader(activity).fetchUserInfo(running);

        HXGame.logoutAccount();
        assertNull(UserSession.getUserInfo());
        assertFalse(floatButtonShown());
        // A request started after the logout ends; the cancelled one never reports (nor logs out again).
        Result later = new Result();
        // Started after the logout, this request must complete normally, so logout does not block
        // later requests.
        new ServerTimeLoader(activity).fetchServerTime(later);
        later.await();
        // The sleep and the looper drain give the cancelled request time to report if it were
        // going to.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertNull(running.code);
        // Exactly one logout callback fires; the cancelled request triggered none.
        assertEquals(Arrays.asList("logout false false"), heard);

        login("ivan");
        // A user-center screen left open must be finished by the logout.
        UserCenter$TransPluginActivity userCenter = Robolectric.buildActivity(UserCenter$TransPluginActivity.class).setup().get();
        HXGame.logoutAccount();
        assertTrue(userCenter.isFinishing());
    }

    private boolean floatButtonShown() {
        // The float button is a window added through the application's window manager, so it is
        // found by scanning the views held by the shadow window manager.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof LogoFloatView) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theSessionQueriesFollowTheChannel() throws Exception {
        auth(null);
        TestServer.signIn("jana");
        // With the channel off, TestServer.signIn alone is enough to make isLogin true.
        assertTrue(HXGame.isLogin());
        assertEquals("jana", HXGame.getUserInfo().getUserName());
        // getUserInfo returns a different object from the one the session holds.
        assertNotSame(UserSession.getUserInfo(), HXGame.getUserInfo());

        // Switching the channel on hides the platform login: the game sees no user until a login
        // made through the channel.
        auth("EvbeNia");
        assertFalse(HXGame.isLogin());
        assertNull(HXGame.getUserInfo());
        login("jana");
        // Under the channel, the game sees the deep-login name with the platform suffix.
        assertEquals("jana@platform-one", HXGame.getUserInfo().getUserName());

        String seen = "";
        for (String channel : new String[]{"EvbeNia", "QPSDK", "xzgame", "ylwl"}) {
            auth(channel);
            // Each channel key gives its pair of flags; they are collected into one string so that
            // a single assertion shows all four.
            seen += HXGame.isV2JHState() + "/" + HXGame.isV2JHUrl() + " ";
        }
        assertEquals("true/true true/true false/true false/false ", seen);
        assertEquals("2.2", HXGame.getSDKVersion());
    }

    @Test
    public void getNewTimeCorrectsTheDeviceClockByTheOffsetMeasuredAtLogin() throws Exception {
        try {
            // An hour ahead and an hour behind, so a wrong sign fails in either direction.
            for (long offset : new long[]{3600000, -3600000}) {
                server.set("clockOffset", String.valueOf(offset));
                // Restarting makes the SDK measure the server clock again with the new offset.
                TestServer.startGame(activity, null);
                // The 2000 ms tolerance covers the time that passes between the measurement and
                // the assertion.
                assertEquals(System.currentTimeMillis() + offset, HXGame.getNewTime(), 2000);
            }
        } finally {
            // The offset is restored even on failure, so later tests see the server clock
            // unshifted.
            server.set("clockOffset", "0");
        }
    }
}
