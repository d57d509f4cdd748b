/*
 * Drives the game's pay call end to end under Robolectric against a local platform server. Each
 * test signs a player in, calls HXGame.pay with a fresh order, then works the pay center's
 * activity, dialogs and web pages through Ui lookups by resource name. Outcomes are read in two
 * ways: from the words the shared PayCallBack appends to events, and from the orders and balances
 * the server reports afterwards. setUp clears both session users and open dialogs before starting
 * the game, so every test begins signed out. A pay runs pay, choose, the pay button, then
 * awaitEvent, which drives the looper until the callback lands.
 */
package com.evbenia.layout.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbenia.layout.TestServer;
import com.evbenia.layout.TestServer.Result;
import com.evbenia.layout.Ui;
import com.evbenia.layout.account.UserInfoLoader;
import com.evbenia.layout.bean.PayInfo;
import com.evbenia.layout.bean.PayOrderInfo;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.callback.PayCallBack;
import com.evbenia.layout.main.HXGame;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.session.UserSession;
import com.evbenia.stub.PlatformServer;
import com.pudding.resloader.ReflectResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HXGame.pay through the pay center: coin, voucher, fee, web, Google Play and leaving. */
@RunWith(RobolectricTestRunner.class)
public class PayCenterTest {
    private PlatformServer server;
    private Activity game;
    private String user;
    /**
     * A CopyOnWriteArrayList lets the awaits iterate the list while callbacks add to it.
     * Assertions compare its toString, so order and duplicates both matter.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Every pay call in a test shares this callback, and each outcome appends one word, so a test
     * that pays several times sees its results in call order.
     */
    private final PayCallBack callBack = new PayCallBack() {
        public void onPaySuccess() {
            events.add("success");
        }

        public void onPayFailed() {
            events.add("failed");
        }

        public void onPayChecking() {
            events.add("checking");
        }

        public void onPayCancel() {
            events.add("cancel");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Both session slots are emptied so that a user left by an earlier test cannot let pay
        // pass its signed-in check.
        UserSession.setUserInfo(null);
        UserSession.setAltUserInfo(null);
        DialogManager.getInstance().dismissDialogs();
        TestServer.startGame(game, null);
    }

    /**
     * Puts the signed-in info straight into the alternate session slot, skipping the login dialog.
     * It also records the name that lastOrder and balance look up.
     */
    private void signIn(String name) throws Exception {
        user = name;
        UserSession.setAltUserInfo(TestServer.signIn(name));
    }

    /**
     * Builds a complete order; the nanoTime suffix keeps order ids distinct when one test pays
     * more than once. Every field is filled, so only a field a test blanks on purpose can trip the
     * pay center's order check.
     */
    private static PayOrderInfo order(double amount) {
        PayOrderInfo order = new PayOrderInfo();
        order.setOrder("G" + System.nanoTime());
        order.setAmount(amount);
        order.setProductName("Gems");
        order.setServerNum("1");
        order.setServerName("S1");
        order.setPlayerId("p1");
        order.setPlayerName("Hero");
        return order;
    }

    /**
     * Polls until something starts an activity, checks its class, then builds that class from the
     * same intent so it sees the extras the pay flow put there. The one-element array carries the
     * intent out of the lambda.
     */
    private <T extends Activity> T next(Class<T> type) throws Exception {
        Intent[] next = new Intent[1];
        TestServer.await(() -> (next[0] = shadowOf(game.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /**
     * Calls pay and returns the root view of the pay center activity it starts; the tests reach
     * every widget by name from this root.
     */
    private View pay(double amount) throws Exception {
        HXGame.pay(game, order(amount), callBack);
        return next(PayCenter$DialogPluginActivity.class).getWindow().getDecorView();
    }

    private static String text(View root, String id) {
        return ((TextView) Ui.find(root, id)).getText().toString();
    }

    private String s(String name) {
        return ReflectResource.getInstance(game).getString(name);
    }

    /**
     * Clicks the grid item whose PayInfo name matches. An AssertionError carrying the method name
     * fails the test when the server did not offer that method.
     */
    private static void choose(View payCenter, String method) {
        GridView grid = Ui.find(payCenter, "evbenia_pay_grid_recharge");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((PayInfo) grid.getAdapter().getItem(i)).getPayname().equals(method)) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(method);
    }

    /**
     * Always pays 6, enough for tests that only check which page or callback a method leads to.
     */
    private void payWith(String method) throws Exception {
        View payCenter = pay(6);
        choose(payCenter, method);
        Ui.click(payCenter, "evbenia_pay_bt_pay");
    }

    /**
     * Row 0 of the voucher list is the no-voucher entry, as the voucher test's pickVoucher(0)
     * shows, so vouchers start at row 1.
     */
    private static void pickVoucher(int row) {
        ListView list = Ui.find(Ui.dialog(), "evbenia_select_voucher_lv_voucher");
        list.performItemClick(null, row, row);
    }

    /**
     * Presses a button of the newest alert dialog, then drains the main looper so the work its
     * click handler posts has run before the next assertion.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the game's callback, past the pay center's 500 ms delay after a web page's result. */
    private void awaitEvent(String event) throws Exception {
        // Each poll advances the main looper's clock by 100 ms, so the 500 ms delay passes after
        // about five polls without real sleeping.
        TestServer.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return events.contains(event);
        });
    }

    /**
     * The newest order the server holds for the current user; with no orders the get on index -1
     * throws.
     */
    private Map<String, Object> lastOrder() {
        List<Map<String, Object>> orders = server.orders(user);
        return orders.get(orders.size() - 1);
    }

    /**
     * Reads balances through the SDK's own loader, waiting on the Result, and returns them as
     * {PTB, ZSB}.
     */
    private double[] balance() throws Exception {
        Result info = new Result();
        new UserInfoLoader(game).fetchUserInfo(info);
        UserInfo data = (UserInfo) info.await().data;
        return new double[]{data.getPTB().getPTBNum(), data.getZSB().getZSBNum()};
    }

    @Test
    public void aLoggedInPlayerPaysWithPlatformCoin() throws Exception {
        // The result of TestServer.signIn is dropped and the session cleared again, so the login
        // dialog below has to sign the player in.
        TestServer.signIn("pam");
        UserSession.setUserInfo(null);
        user = "pam";
        // 100 PTB against an order of 30: after paying, balance()[0] must read 100 - 30 = 70.
        server.giveBalance("pam", 100, 0);
        View login = Ui.dialog();
        Ui.type(login, "evbenia_loginaccount", "pam");
        Ui.type(login, "evbenia_loginpassword", "secret1");
        Ui.click(login, "evbenia_login");
        TestServer.await(HXGame::isLogin);

        View payCenter = pay(30);
        assertEquals("Gems", text(payCenter, "evbenia_pay_tv_product_info"));
        assertEquals("￥30.0", text(payCenter, "evbenia_pay_tv_orderamount_info"));
        assertEquals("Platform coin", text(payCenter, "evbenia_id_tv_pay_title"));
        Ui.click(payCenter, "evbenia_pay_bt_pay");
        View coin = Ui.dialog();
        assertEquals("100.0", text(coin, "evbenia_pay_blance_tv_coin_balance"));
        Ui.click(coin, "evbenia_pay_blance_bt_pay");
        awaitEvent("success");
        Map<String, Object> paid = lastOrder();
        // Joining the fields into one string makes a single assertion report every mismatch at
        // once.
        assertEquals("3 YLSDK 30.0 true", paid.get("payMethod") + " " + paid.get("bank") + " " + paid.get("payAmount") + " " + paid.get("paid"));
        assertEquals(70.0, balance()[0], 0);
    }

    @Test
    public void coinPayOffersCoinBonusOrMixedAndRefusesFrozenOrShortBalances() throws Exception {
        signIn("cora");
        // 10 PTB and 35 ZSB against an order of 40: neither balance covers it alone, so mixed is
        // preselected, spending 35 ZSB plus 5 PTB.
        server.giveBalance("cora", 10, 35);
        Ui.click(pay(40), "evbenia_pay_bt_pay");
        View coin = Ui.dialog();
        CheckBox ptb = Ui.find(coin, "evbenia_pay_blance_cb_coin_select");
        CheckBox mixed = Ui.find(coin, "evbenia_pay_blance_cb_coin_select_mix");
        assertTrue(mixed.isChecked());
        // Switching to PTB alone (10 short of 40) turns the pay button's text into the
        // insufficient-balance label and disables it.
        ptb.performClick();
        assertEquals(s("evbenia_java_dialog_balance_yuebuzu"), text(coin, "evbenia_pay_blance_bt_pay"));
        assertFalse(Ui.find(coin, "evbenia_pay_blance_bt_pay").isEnabled());

        // After this state change and a refresh, the dialog shows the ZSB side frozen and mixed
        // unusable, leaving nothing to pay with.
        server.setCoinState("cora", "1", "0");
        Ui.click(coin, "evbenia_pay_blance_iv_refresh");
        TestServer.await(() -> s("evbenia_java_dialog_balance_dongjie").equals(text(coin, "evbenia_pay_blance_tv_coin_zs_status")));
        assertEquals(s("evbenia_java_dialog_balance_nouse"), text(coin, "evbenia_pay_blance_tv_mix_status"));
        assertFalse(Ui.find(coin, "evbenia_pay_blance_bt_pay").isEnabled());

        // After the second change the refresh selects mixed again; paying leaves 10 - 5 = 5 PTB
        // and 35 - 35 = 0 ZSB.
        server.setCoinState("cora", "1", "1");
        Ui.click(coin, "evbenia_pay_blance_iv_refresh");
        TestServer.await(mixed::isChecked);
        Ui.click(coin, "evbenia_pay_blance_bt_pay");
        awaitEvent("success");
        assertEquals("YLMIX", lastOrder().get("bank"));
        double[] left = balance();
        assertEquals("5.0 0.0", left[0] + " " + left[1]);
    }

    @Test
    public void vouchersArePickedOrDroppedAndOneCoveringTheAmountPaysAlone() throws Exception {
        signIn("vera");
        // Vouchers follow the no-voucher row in the order added: Old at row 1, Thirty at 2, Ten at
        // 3, Big at 4, as the picks below confirm.
        server.addVoucher("vera", "Old", 5, 0, -1);
        String thirty = server.addVoucher("vera", "Thirty", 30, 0, 3);
        server.addVoucher("vera", "Ten", 10, 20, 7);
        server.addVoucher("vera", "Big", 50, 200, 7);
        View payCenter = pay(30);
        assertEquals(s("evbenia_layout_pay_voucher_lable"), text(payCenter, "evbenia_id_tv_pay_title"));
        // The fee detail reads 0 before any choice but 30.0 once no voucher is chosen explicitly.
        assertEquals("0", text(payCenter, "evbenia_pay_tv_fee_detail"));

        Ui.click(payCenter, "evbenia_pay_tv_voucher_select");
        // Big needs a 200 minimum and Old is expired, so each pick is refused with a toast and the
        // list stays open for the next pick.
        pickVoucher(4);
        assertEquals(String.format(s("evbenia_java_dialog_voucher_zuidi"), "200.0"), Ui.lastToast());
        pickVoucher(1);
        assertEquals(s("evbenia_java_dialog_voucher_guoqi"), Ui.lastToast());
        // Ten on an order of 30 leaves 30 - 10 = 20 to pay.
        pickVoucher(3);
        assertEquals("-10.0 20.0", text(payCenter, "evbenia_pay_tv_voucher_amount") + " " + text(payCenter, "evbenia_pay_tv_fee_detail"));
        Ui.click(payCenter, "evbenia_pay_tv_voucher_select");
        pickVoucher(0);
        assertEquals(s("evbenia_java_pay_nouse_lable") + " 30.0", text(payCenter, "evbenia_pay_tv_voucher_amount") + " " + text(payCenter, "evbenia_pay_tv_fee_detail"));

        Ui.click(payCenter, "evbenia_pay_tv_voucher_select");
        // Thirty covers the whole 30, so paying completes with no payment page and a recorded pay
        // amount of 0.0.
        pickVoucher(2);
        Ui.click(payCenter, "evbenia_pay_bt_pay");
        awaitEvent("success");
        Map<String, Object> paid = lastOrder();
        assertEquals("13 " + thirty + " 0.0 true", paid.get("payMethod") + " " + paid.get("vouKey") + " " + paid.get("payAmount") + " " + paid.get("paid"));
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land")
    public void theFeeIsChargedAfterTheVoucherAndItsTermsMustBeTicked() throws Exception {
        signIn("fay");
        server.addVoucher("fay", "Ten", 10, 20, 7);
        // The terms URL is cleared right after the pay center opens. The later tap on the terms
        // text still opens the first URL, so the pay center keeps the config it loaded when it
        // opened.
        server.set("compensationTitle", "Fee terms");
        server.set("compensationUrl", "https://terms.example/fee");
        View payCenter = pay(100);
        server.set("compensationUrl", "");
        // The arrow expands the full method list so that Card can be chosen.
        Ui.click(payCenter, "evbenia_id_layout_pay_arrow");
        choose(payCenter, "Card");
        // With the methods open and the fee rows shown, the pay button scrolls into view on a short screen.
        View payButton = Ui.find(payCenter, "evbenia_pay_bt_pay");
        ShadowLooper.idleMainLooper();
        payButton.requestRectangleOnScreen(new Rect(0, 0, payButton.getWidth(), payButton.getHeight()), true);
        Rect shown = new Rect();
        // The whole button height must be on screen, not just part of it.
        assertTrue(payButton.getHeight() > 0 && payButton.getGlobalVisibleRect(shown) && shown.height() == payButton.getHeight());
        // Card carries a 2% fee charged after the voucher: 100 - 10 = 90, fee 90 × 2% = 1.8, total
        // 91.8.
        assertEquals("1.8 (2.00% ) 91.8", text(payCenter, "evbenia_pay_tv_fee") + " " + text(payCenter, "evbenia_pay_tv_fee_detail"));
        assertEquals(View.VISIBLE, Ui.find(payCenter, "evbenia_pay_layout_fee_amount").getVisibility());
        // Paying before ticking the terms box only toasts, with the terms title appended; no page
        // opens.
        Ui.click(payCenter, "evbenia_pay_bt_pay");
        assertEquals(s("evbenia_java_pay_no_select_des") + "Fee terms", Ui.lastToast());
        Ui.click(payCenter, "evbenia_pay_tv_des");
        assertEquals("https://terms.example/fee", shadowOf(game.getApplication()).getNextStartedActivity().getDataString());

        Ui.click(payCenter, "evbenia_pay_tv_voucher_select");
        pickVoucher(0);
        // Dropping the voucher puts the fee on the full 100: 2.0, total 102.0.
        assertEquals("2.0 (2.00% ) 102.0", text(payCenter, "evbenia_pay_tv_fee") + " " + text(payCenter, "evbenia_pay_tv_fee_detail"));
        Ui.<CheckBox>find(payCenter, "evbenia_pay_cb_des").setChecked(true);
        Ui.click(payCenter, "evbenia_pay_bt_pay");
        CardPayWeb$GenPluginActivity card = next(CardPayWeb$GenPluginActivity.class);
        // A landscape game's page is locked to landscape even when it opens in landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, card.getRequestedOrientation());
        // The order is recorded unpaid, at the amount including the fee, as soon as the card page
        // opens.
        assertEquals("18 102.0 false", lastOrder().get("payMethod") + " " + lastOrder().get("payAmount") + " " + lastOrder().get("paid"));
        WebView page = Ui.find(card.getWindow().getDecorView(), "evbenia_web_msf_web");
        // Only the page client's handling of the success URL finishes the pay; no page is actually
        // loaded.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://pay.example/paySuccess");
        awaitEvent("success");
    }

    @Test
    public void webPayPagesReportTheirResultToThePayCenter() throws Exception {
        signIn("wes");
        // Online pay opens the H5 page with an address built from the server's order id.
        payWith("Online pay");
        OverseasH5Web$GenPluginActivity h5 = next(OverseasH5Web$GenPluginActivity.class);
        assertEquals("https://pay.platform-one.example/mobile?orderId=" + lastOrder().get("orderId"), h5.getIntent().getStringExtra("html"));
        WebView page = Ui.find(h5.getWindow().getDecorView(), "evbenia_web_msf_web");
        // A close URL from this page reports failed, while the same URL from the WeChat page below
        // reports checking.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://pay.example/payClose");
        awaitEvent("failed");

        payWith("WeChat");
        WXGFWeb$GenPluginActivity wx = next(WXGFWeb$GenPluginActivity.class);
        page = Ui.find(wx.getWindow().getDecorView(), "evbenia_web_msf_web");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://pay.example/payClose");
        awaitEvent("checking");

        payWith("Card");
        // Backing out of the card page asks first; confirming reports cancel.
        next(CardPayWeb$GenPluginActivity.class).onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        awaitEvent("cancel");
        // Each of the three attempts left exactly one order, listed by payMethod in the order
        // paid.
        assertEquals("1 17 18", server.orders("wes").stream().map(o -> o.get("payMethod").toString()).reduce((a, b) -> a + " " + b).get());
    }

    @Test
    public void webPayPagesRefuseEveryBadCertificateAndOpenAppLinksWithoutSelector() throws Exception {
        signIn("sal");
        // Both web pay pages must pass the same two checks.
        for (String method : new String[]{"Online pay", "WeChat"}) {
            Class<? extends Activity> type = method.equals("WeChat") ? WXGFWeb$GenPluginActivity.class : OverseasH5Web$GenPluginActivity.class;
            payWith(method);
            WebView page = Ui.find(next(type).getWindow().getDecorView(), "evbenia_web_msf_web");
            // Two bad certificates in a row are both cancelled, so a second error is not let
            // through after the first.
            assertEquals("cancel cancel", Ui.sslError(page) + " " + Ui.sslError(page));
            // Ui.appLink gives the launched URL followed by its selector; null means the link
            // starts an app directly with no selector.
            assertEquals("alipays://platformapi/startapp?appId=20000067 null", Ui.appLink(page));
        }
    }

    @Test
    public void leavingAsksFirstAndReportsCancel() throws Exception {
        signIn("lee");
        View payCenter = pay(6);
        // Close asks for confirmation; the negative answer keeps the pay center open and reports
        // nothing.
        Ui.click(payCenter, "evbenia_pay_img_close");
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(events.isEmpty());
        Ui.click(payCenter, "evbenia_pay_img_close");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[cancel]", events.toString());
        View again = pay(6);
        // The back key, down then up, goes through the same confirmation as the close icon.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[cancel, cancel]", events.toString());
        // Leaving before pressing pay never records an order on the server.
        assertTrue(server.orders("lee").isEmpty());
    }

    @Test
    public void anIncompleteOrderOrASignedOutPlayerIsRefused() throws Exception {
        signIn("ida");
        PayOrderInfo noPlayer = order(6);
        // An empty player id is rejected before any pay center opens, with a toast naming the
        // field and one cancel.
        noPlayer.setPlayerId("");
        HXGame.pay(game, noPlayer, callBack);
        assertEquals(String.format(s("evbenia_java_check_pay_order"), "playerId"), Ui.lastToast());
        assertEquals("[cancel]", events.toString());
        // Once signed out, pay only toasts a login prompt, so events still holds just the earlier
        // cancel and no activity starts.
        UserSession.setAltUserInfo(null);
        HXGame.pay(game, order(6), callBack);
        assertEquals(s("evbenia_java_check_function_login"), Ui.lastToast());
        assertEquals("[cancel]", events.toString());
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
    }

    @Test
    public void googlePlayWithoutAPlayStoreFails() throws Exception {
        signIn("gus");
        // The Robolectric device has no Play Store, so billing cannot connect. The order is still
        // recorded, unpaid, before the failure is reported.
        payWith("Google Play");
        awaitEvent("failed");
        assertEquals(s("evbenia_java_google_billing_pay_connent_fail"), Ui.lastToast());
        assertEquals("19 GOOGLE false", lastOrder().get("payMethod") + " " + lastOrder().get("bank") + " " + lastOrder().get("paid"));
    }
}
