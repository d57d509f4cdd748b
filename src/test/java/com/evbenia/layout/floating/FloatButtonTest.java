/*
 * Tests the floating logo overlay, the announcement marquee and the user-center activity against
 * the TestServer stub. Overlays are read straight from the shadow window manager. setUp logs out,
 * clears all three PointManager badges and starts the game with a callback that sets loggedIn and
 * shows the float window after every successful login. tearDown closes the window and unpauses the
 * choreographer so neither carries into the next test. HXGame and the dock use real-time delays,
 * so idle() sleeps and advances the main looper together in 50 ms steps. tap, drag and open build
 * on it to simulate touches and to launch the center from the intent a tap starts.
 */
package com.evbenia.layout.floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.evbenia.layout.TestServer;
import com.evbenia.layout.Ui;
import com.evbenia.layout.account.LoginController;
import com.evbenia.layout.activity.OfflineRewardH5Web$PortProxyActivity;
import com.evbenia.layout.activity.UserCenter$TransPluginActivity;
import com.evbenia.layout.bean.MessageInfoBean;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.callback.LoginCallBack;
import com.evbenia.layout.main.HXGame;
import com.evbenia.layout.manager.FloatWindowManager;
import com.evbenia.layout.manager.PointManager;
import com.evbenia.layout.session.UserSession;
import com.evbenia.stub.PlatformServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The float button over the game, its announcement marquee, and the user center a tap opens. */
@RunWith(RobolectricTestRunner.class)
public class FloatButtonTest {
    private PlatformServer server;
    private Activity game;
    /**
     * volatile, so a write made by the login callback on one thread is visible to the await
     * condition polling on another.
     */
    private volatile boolean loggedIn;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        // HXGame's login state and PointManager's badges outlive a test, so both are reset before
        // each one.
        HXGame.logoutAccount();
        PointManager.getInstance().updateAll(false, false, false);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        TestServer.startGame(game, new LoginCallBack() {
            public void onLoginSuccess(UserInfo user) {
                loggedIn = true;
                // Every login here shows the float window, so the button appears without the test
                // asking for it.
                HXGame.showSdkFloatWindow(game);
            }

            public void onLoginFail() {
            }

            public void onLoginCancel() {
            }
        });
    }

    /** The overlays go with this test's windows; a later test must not find them. */
    @After
    public void tearDown() {
        HXGame.closeSdkFloatWindow(game);
        ShadowLooper.idleMainLooper();
        // Unpausing here also covers a test that failed between setPaused(true) and
        // setPaused(false).
        ShadowChoreographer.setPaused(false);
    }

    private <T extends View> T overlay(Class<T> type) {
        // Returns the first attached window view of the given type, or null, which is what
        // assertNull checks for an absent overlay.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** Real timers (HXGame's 500 ms delay, the dock delay) and the main looper run on together. */
    private void idle(int millis) throws Exception {
        // For example, idle(600) runs 12 rounds: 600 ms of wall time and 600 ms of looper time.
        for (int i = 0; i < millis; i += 50) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** The button as login shows it, once the user info it asks for has come (userName has a message unread). */
    private LogoFloatView buttonFor(String userName) throws Exception {
        TestServer.signIn(userName);
        // The unread message turns on the third badge, so waiting for it shows the requested user
        // info has come.
        server.addMessage("Welcome " + userName);
        FloatWindowManager.getInstance().showFloatButton(game);
        TestServer.await(() -> PointManager.getInstance().isThirdVisible());
        return overlay(LogoFloatView.class);
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void drag(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // Idling after the move and after the up lets work posted by each event run before the
        // next event and before the test reads the position.
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        ShadowLooper.idleMainLooper();
        touch(view, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper();
    }

    private Intent tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // The finger moves only 20 by 30 pixels, from (10,10) to (30,40), which the tests expect
        // to count as a tap; drag moves to 250 or 150 and starts nothing.
        touch(view, MotionEvent.ACTION_UP, 30, 40);
        // Returns null if the touch started no activity.
        return shadowOf(game).getNextStartedActivity();
    }

    private ActivityController<UserCenter$TransPluginActivity> open(Intent intent) throws Exception {
        ActivityController<UserCenter$TransPluginActivity> center = Robolectric.buildActivity(UserCenter$TransPluginActivity.class, intent).setup();
        // 600 ms covers HXGame's 500 ms delay before the button would reappear or stay hidden.
        idle(600);
        return center;
    }

    private static int tab(Activity center) {
        return ((ViewPager) Ui.find(center.getWindow().getDecorView(), "evbenia_user_view_pager_user_center")).getCurrentItem();
    }

    @Test
    public void afterLoginTheButtonOpensTheUserCenterOnTheTabWithNews() throws Exception {
        HXGame.showSdkFloatWindow(game);
        idle(600);
        // Before any login, asking for the float window shows no button.
        assertNull(overlay(LogoFloatView.class));

        TestServer.signIn("flo");
        UserSession.setUserInfo(null);
        server.addGift("Welcome pack", "100 gold");
        server.set("topContent", "Maintenance at 2am");
        new LoginController(game).loginByPhone("flo", "secret1", null, new TestServer.Result());
        TestServer.await(() -> loggedIn);
        // Animations advance only with the clock now, so the marquee stays while it is looked at.
        ShadowChoreographer.setPaused(true);
        idle(600);
        // Waits for both the marquee overlay and the container badge, since they arrive with
        // separate server data.
        TestServer.await(() -> overlay(MarqueeView.class) != null && PointManager.getInstance().isContainerVisible());
        server.set("topContent", "");
        assertEquals("Maintenance at 2am", ((TextView) overlay(MarqueeView.class).getChildAt(0)).getText().toString());
        ShadowChoreographer.setPaused(false);
        LogoFloatView button = overlay(LogoFloatView.class);
        // Gift news exists, so the right dot on the button shows.
        assertEquals(View.VISIBLE, Ui.find(button, "evbenia_logo_img_point_right").getVisibility());

        Intent opened = tap(button);
        // Gift is the first badge that is set, so the tap jumps to GiftHomeFragment.
        assertEquals("GiftHomeFragment", opened.getStringExtra("JUMP_TO"));
        ActivityController<UserCenter$TransPluginActivity> center = open(opened);
        // While the center is open the button is gone, and showing the window again does not bring
        // it back.
        assertNull(overlay(LogoFloatView.class));
        assertEquals(1, tab(center.get()));
        assertEquals(View.VISIBLE, Ui.find(center.get().getWindow().getDecorView(), "evbenia_user_img_point_gift").getVisibility());
        HXGame.showSdkFloatWindow(game);
        idle(600);
        assertNull(overlay(LogoFloatView.class));

        center.get().onBackPressed();
        assertTrue(center.get().isFinishing());
        center.pause().stop().destroy();
        HXGame.showSdkFloatWindow(game);
        idle(600);
        // Only after the center is destroyed does showing the window bring the button back.
        assertNotNull(overlay(LogoFloatView.class));
        HXGame.closeSdkFloatWindow(game);
        assertNull(overlay(LogoFloatView.class));
        HXGame.showSdkFloatWindow(game);
        idle(600);
        HXGame.logoutAccount();
        assertNull(overlay(LogoFloatView.class));
    }

    @Test
    public void aTapJumpsToTheFirstTabWithNewsAndTheCenterFollowsTheJump() throws Exception {
        server.set("offlineRewardUrl", "https://reward.example/jo");
        LogoFloatView button = buttonFor("jo");
        server.set("offlineRewardUrl", "");
        // Round i sets the badges as: i=0 all three, i=1 the second and third, i=2 only the third,
        // i=3 none; the first badge set decides the jump, and with none the extra is null.
        String[] jumps = {"GiftHomeFragment", "HDHomeFragment", "MessageHomeFragment", null};
        for (int i = 0; i < jumps.length; i++) {
            PointManager.getInstance().updateAll(i == 0, i <= 1, i <= 2);
            assertEquals(jumps[i], tap(button).getStringExtra("JUMP_TO"));
        }

        PointManager.getInstance().updateAll(true, false, false);
        // Only the gift badge is set, so the center opens on tab 1.
        assertEquals(1, tab(open(tap(button)).get()));
        PointManager.getInstance().updateAll(false, true, false);
        // With the second badge set, the center starts the reward page with the URL the server
        // gave at login and stays on tab 0.
        UserCenter$TransPluginActivity center = open(tap(button)).get();
        Intent page = shadowOf(center).getNextStartedActivity();
        assertEquals(OfflineRewardH5Web$PortProxyActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://reward.example/jo", page.getStringExtra("html"));
        assertEquals(0, tab(center));

        MessageInfoBean message = new Gson().fromJson("{\"content\":\"Server moves tonight\"}", MessageInfoBean.class);
        center = open(new Intent(game, UserCenter$TransPluginActivity.class).putExtra("JUMP_TO", "MessageInfoFragment")
                .putExtra("MessageInfoFragment_data", message)).get();
        // A MessageInfoFragment jump lands on tab 3 and shows the message passed in the extra.
        assertEquals(3, tab(center));
        View detail = center.getWindow().getDecorView();
        assertEquals("Server moves tonight", ((TextView) Ui.find(detail, "evbenia_uc_tv_content")).getText().toString());
        Ui.click(detail, "evbenia_user_layout_decor_view");
        // Clicking the decor layout does not finish the center; back does.
        assertFalse(center.isFinishing());
        center.onBackPressed();
        assertTrue(center.isFinishing());
    }

    @Test
    public void theCentersBadgesAndActivitiesTabFollowTheServersUserInfo() throws Exception {
        TestServer.signIn("bea");
        server.addGift("Starter pack", "100 gold");
        server.set("offlineRewardUrl", "https://reward.example/bea");
        UserCenter$TransPluginActivity center = open(new Intent(game, UserCenter$TransPluginActivity.class)).get();
        server.set("offlineRewardUrl", "");
        View page = center.getWindow().getDecorView();
        assertEquals(View.VISIBLE, Ui.find(page, "evbenia_user_img_point_gift").getVisibility());
        assertEquals(View.VISIBLE, Ui.find(page, "evbenia_user_img_point_huodong").getVisibility());
        assertTrue(PointManager.getInstance().isContainerVisible());

        Ui.click(page, "evbenia_user_layout_tab_gift");
        assertEquals(1, tab(center));
        Ui.click(page, "evbenia_user_layout_tab_msg");
        assertEquals(3, tab(center));
        Ui.click(page, "evbenia_user_layout_tab_huodong");
        // The activities tab leaves the pager on tab 3 and starts the reward page instead.
        assertEquals(3, tab(center));
        // The "head" extra is expected to reach the WebView as the Referer header.
        Intent intent = shadowOf(center).getNextStartedActivity().putExtra("head", "https://game.example/");
        OfflineRewardH5Web$PortProxyActivity reward = Robolectric.buildActivity(OfflineRewardH5Web$PortProxyActivity.class, intent).setup().get();
        WebView web = Ui.find(reward.getWindow().getDecorView(), "evbenia_offline_reward_web");
        assertEquals("https://reward.example/bea", shadowOf(web).getLastLoadedUrl());
        assertEquals("https://game.example/", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void theRewardPageRefusesBadCertificatesAndOpensAppLinksWithoutSelector() {
        Intent intent = new Intent(game, OfflineRewardH5Web$PortProxyActivity.class).putExtra("html", "https://reward.example/ria");
        OfflineRewardH5Web$PortProxyActivity reward = Robolectric.buildActivity(OfflineRewardH5Web$PortProxyActivity.class, intent).setup().get();
        WebView web = Ui.find(reward.getWindow().getDecorView(), "evbenia_offline_reward_web");
        // The page's SSL error handler must cancel, not proceed.
        assertEquals("cancel", Ui.sslError(web));
        // The app link must be passed on as its own URI, with no selector, which the helper
        // reports as "null".
        assertEquals("alipays://platformapi/startapp?appId=20000067 null", Ui.appLink(web));
    }

    @Test
    public void theButtonSnapsToTheNearerEdgeAndDocksAfterAWhile() throws Exception {
        LogoFloatView button = buttonFor("drago");
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) button.getLayoutParams();
        View left = Ui.find(button, "evbenia_logo_img_point_left");
        View right = Ui.find(button, "evbenia_logo_img_point_right");
        View content = Ui.find(button, "evbenia_logo_layout_content");
        // The window is the button's own size, with the right dot at its top-right corner.
        ShadowLooper.idleMainLooper();
        // 48 dp in pixels, e.g. 48 at density 1 or 96 at density 2.
        int size = Math.round(48 * game.getResources().getDisplayMetrics().density);
        assertEquals(size + "x" + size + " " + size, button.getWidth() + "x" + button.getHeight() + " " + right.getRight());
        // A 100 ms hide delay lets idle(300) pass it.
        button.hideDelay = 100;
        assertNotNull(tap(button));

        drag(button, 250, 100);
        assertNull(shadowOf(game).getNextStartedActivity());
        // Dropped at x 250 the button snaps to the right edge, so at.x equals the display width
        // and the dot moves to the left side.
        assertEquals(game.getWindowManager().getDefaultDisplay().getWidth(), at.x);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.INVISIBLE, right.getVisibility());
        assertEquals(1f, content.getAlpha(), 0);
        idle(300);
        // Past the hide delay the button docks and its content fades to 0.6 alpha.
        assertEquals(0.6f, content.getAlpha(), 0);

        drag(button, 150, 100);
        assertEquals(0, at.x);
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        // Dropped at x 150 it snaps to the left edge at x 0, the dot returns to the right, and
        // full alpha comes back.
        assertEquals(1f, content.getAlpha(), 0);
        PointManager.getInstance().updateAll(false, false, false);
        // With every badge cleared, the right dot hides as well.
        assertEquals(View.INVISIBLE, right.getVisibility());
    }
}
