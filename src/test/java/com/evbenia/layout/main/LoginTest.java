/*
 * Plays HXGame.login through the real login dialog on a Robolectric activity, with
 * TestServer.LoginEvents recording each result the game hears as "success <user>", "fail" or
 * "cancel". Accounts are registered straight through ApiClient; the tests then type into the
 * dialog's fields by view id and click its buttons through Ui. Much of the work happens off the
 * test thread, so loginDialog and logIn poll with TestServer.await until the dialog's fragment has
 * a view or a new event arrives. setUp waits out a login pending from another class once, logs out
 * and turns auto-login on, and tearDown resets the two switches the tests change.
 */
package com.evbenia.layout.main;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evbenia.layout.TestServer;
import com.evbenia.layout.Ui;
import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.constant.GlobalConfig;
import com.evbenia.layout.data.AccountRemover;
import com.evbenia.layout.data.KeyStore;
import com.evbenia.layout.floating.LogoFloatView;
import com.evbenia.stub.PlatformServer;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HXGame.login as a player meets it: the login dialog, saved accounts, deep login, phone binding. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /** The stand-in aggregate host names the deep-login user of account "x" "x@platform-one". */
    private static final String DEEP = "@platform-one";
    /**
     * The recorded events are ordered and compare equal to plain Arrays.asList lists in the
     * assertions.
     */
    private final TestServer.LoginEvents game = new TestServer.LoginEvents();
    /**
     * The field is static, so the one-time wait runs once for the whole class rather than once per
     * test.
     */
    private static boolean settled;
    private PlatformServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        if (!settled) { // a login left by another test class ends 1 s after its success
            Thread.sleep(1100);
            ShadowLooper.idleMainLooper();
            settled = true;
        }
        HXGame.logoutAccount();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Auto-login is on, so a saved account may log in without the dialog unless a test unticks
        // the box.
        KeyStore.getInstance(activity).saveBooleanKey(KeyStore.AUTO_LOGIN_KEY, true);
    }

    @After
    public void tearDown() {
        // Reset even after a failure, so a phone-binding requirement or a disabled channel does
        // not carry into the next test.
        server.set("verifyLoginPhoneStatus", "0");
        GlobalConfig.isEnabled = true;
    }

    /** Registers userName with password "secret1", and the phone (+86) when one is given. */
    private void register(String userName, String phone) throws Exception {
        java.lang.reflect.Type type = new TypeToken<ResultWrapper<UserInfo>>() {
        }.getType();
        String code = null;
        if (phone != null) {
            ApiClient.sendPhoneCode(type, phone, "86");
            // The code the server sent is read back from its records, standing in for the text
            // message a player would read.
            code = server.lastCode(phone);
        }
        // State "0" means the registration succeeded; any other state fails the test at once.
        assertEquals("0", ApiClient.requestRegister(type, userName, "secret1", phone, "86", code, true).getState());
    }

    /** The login dialog's view once it shows. */
    private View loginDialog() throws Exception {
        // The fragment is added asynchronously; waiting for its view avoids reading fields before
        // they are inflated.
        TestServer.await(() -> {
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("evbenia_login");
            return dialog != null && dialog.isAdded() && dialog.getView() != null;
        });
        return activity.getFragmentManager().findFragmentByTag("evbenia_login").getView();
    }

    private void logIn(View dialog, String accountField, String account, String password) throws Exception {
        Ui.type(dialog, accountField, account);
        Ui.type(dialog, "evbenia_loginpassword", password);
        // Counting the events before the click lets the wait end on exactly the next result,
        // whether success or fail.
        int before = game.size();
        Ui.click(dialog, "evbenia_login");
        TestServer.await(() -> game.size() > before);
    }

    /** The list of the popup shown last (the dropdown or the country list). */
    private ListView popupList() {
        return Ui.find(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView(), "evbenia_acc_list");
    }

    /** Picks row `row` of the popup shown last (the dropdown or the country list). */
    private void pick(int row) {
        ListView list = popupList();
        // The row view is built straight from the adapter, without relying on the list having laid
        // out its rows.
        View rowView = list.getAdapter().getView(row, null, list);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        list.performItemClick(rowView, row, row);
        // Closing the popup is posted work, so the main looper is advanced one second before
        // checking that it closed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(popup.isShowing());
    }

    private boolean floatButtonShows() {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof LogoFloatView) {
                return true;
            }
        }
        return false;
    }

    private String text(View root, String id) {
        return ((TextView) Ui.find(root, id)).getText().toString();
    }

    @Test
    public void aNewPlayerLogsInByAccountThenByPhoneAndPicksASavedAccount() throws Exception {
        register("lena", "13900000001");
        TestServer.startGame(activity, game);
        View dialog = loginDialog();
        // Unticking auto-login means the next HXGame.login must show the dialog again instead of
        // logging straight in.
        Ui.click(dialog, "evbenia_cb_login_auto"); // no quick login next time
        logIn(dialog, "evbenia_loginaccount", "lena", "secret1");
        // The game hears the deep-login name, not the account that was typed.
        assertEquals(Arrays.asList("success lena" + DEEP), game);
        assertTrue(HXGame.isLogin());
        assertEquals("lena" + DEEP, HXGame.getUserInfo().getUserName());
        // The typed account, not the deep name, is what gets saved for the dropdown.
        assertEquals("lena", new AccountRemover(activity).getAccounts().get(0).getAccount());
        assertTrue(floatButtonShows());

        HXGame.logoutAccount();
        HXGame.login(activity, game);
        dialog = loginDialog();
        assertEquals("lena", text(dialog, "evbenia_loginaccount"));
        Ui.click(dialog, "evbenia_tv_register_logintype");
        Ui.click(dialog, "evbenia_user_quhao_as_phone");
        // The country list fills asynchronously; the test waits for its adapter before picking.
        TestServer.await(() -> popupList().getAdapter() != null);
        // Row 1 of the country list is expected to give +852, as checked on the next line.
        pick(1);
        assertEquals("+852", text(dialog, "evbenia_user_quhao_as_phone"));
        logIn(dialog, "evbenia_loginaccount_as_phone", "13900000001", "secret1");
        assertEquals("success lena" + DEEP, game.get(1));

        HXGame.logoutAccount();
        HXGame.login(activity, game);
        dialog = loginDialog();
        // The last account is a phone number: the dialog opens in phone mode with its area code.
        assertEquals("13900000001 +852", text(dialog, "evbenia_loginaccount_as_phone") + " " + text(dialog, "evbenia_user_quhao_as_phone"));
        Ui.click(dialog, "evbenia_tv_register_logintype");
        Ui.click(dialog, "evbenia_btn_select");
        // Row 0 of the account dropdown fills in both the name and the saved password.
        pick(0);
        assertEquals("lena", text(dialog, "evbenia_loginaccount"));
        assertEquals("secret1", text(dialog, "evbenia_loginpassword"));
        Ui.click(dialog, "evbenia_tv_register_logintype");
        Ui.click(dialog, "evbenia_btn_select_as_phone");
        // The phone dropdown restores the saved area code along with the number.
        pick(0);
        assertEquals("13900000001", text(dialog, "evbenia_loginaccount_as_phone"));
        assertEquals("+852", text(dialog, "evbenia_user_quhao_as_phone"));
        Ui.click(dialog, "evbenia_btn_select_as_phone");
        ListView list = popupList();
        // Deleting the phone row empties the phone list, yet the name account stays saved, so the
        // two kinds of account are kept apart.
        Ui.click(list.getAdapter().getView(0, null, list), "evbenia_accitem_delImage");
        assertEquals(0, list.getAdapter().getCount());
        List<UserInfo> saved = new AccountRemover(activity).getAccounts();
        assertEquals("lena", saved.get(0).getAccount());
        assertEquals(1, saved.size());
    }

    @Test
    public void aWrongPasswordOrUnknownAccountShowsTheServersMessageAndTheDialogComesBack() throws Exception {
        register("mira", null);
        TestServer.startGame(activity, game);
        logIn(loginDialog(), "evbenia_loginaccount", "mira", "secret2");
        // The server's own message is shown as a toast, and the dialog reopens with the typed
        // account kept.
        assertEquals("wrong password", Ui.lastToast());
        View dialog = loginDialog();
        assertEquals("mira", text(dialog, "evbenia_loginaccount"));
        logIn(dialog, "evbenia_loginaccount", "nobody", "secret1");
        assertEquals("unknown account", Ui.lastToast());
        logIn(loginDialog(), "evbenia_loginaccount", "mira", "secret1");
        // Each failure reports "fail" once, and the dialog stays available for another try.
        assertEquals(Arrays.asList("fail", "fail", "success mira" + DEEP), game);
        assertTrue(HXGame.isLogin());
    }

    @Test
    public void backOnTheLoginDialogCancels() throws Exception {
        TestServer.startGame(activity, game);
        loginDialog();
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("evbenia_login")).getDialog().onBackPressed();
        // The cancel reaches the game through the main looper, so the looper is drained first.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("cancel"), game);
        assertFalse(HXGame.isLogin());
        // After a cancel, login can be called again and the dialog shows once more.
        HXGame.login(activity, game);
        loginDialog();
    }

    @Test
    public void anAccountWithoutPhoneMustBindOneWhenTheServerSaysSo() throws Exception {
        // From here on the server requires a bound phone at login; tearDown turns this off again.
        server.set("verifyLoginPhoneStatus", "1");
        final List<String> logouts = new ArrayList<>();
        HXGame.registerLogoutCallBack(() -> logouts.add("logout"));
        register("nora", null);
        TestServer.startGame(activity, game);
        logIn(loginDialog(), "evbenia_loginaccount", "nora", "secret1");
        // The session is held back: no float button appears until a phone is bound.
        assertFalse(floatButtonShows());
        // Backing out of the bind dialog logs the account out and tells the game through the
        // logout callback.
        Ui.click(Ui.dialog(), "evbenia_iv_back");
        assertEquals(Arrays.asList("logout"), logouts);
        assertFalse(HXGame.isLogin());

        logIn(loginDialog(), "evbenia_loginaccount", "nora", "secret1");
        View bind = Ui.dialog();
        Ui.type(bind, "evbenia_loginaccount_as_phone", "13900000002");
        Ui.click(bind, "evbenia_getPhoneCode");
        // The code is sent in the background, so the test waits until the server has one to read.
        TestServer.await(() -> server.lastCode("13900000002") != null);
        Ui.type(bind, "evbenia_et_phone_code", server.lastCode("13900000002"));
        Ui.click(bind, "evbenia_sendPhoneCode");
        TestServer.await(() -> floatButtonShows());

        HXGame.logoutAccount();
        HXGame.login(activity, game);
        TestServer.await(() -> game.size() == 3);
        // The game hears success three times, including the first login, which the back button
        // then logged out; the last one came from auto-login without typing.
        assertEquals(Arrays.asList("success nora" + DEEP, "success nora" + DEEP, "success nora" + DEEP), game);
        assertTrue(floatButtonShows());
    }

    @Test
    public void aReturningAccountLogsStraightInAsTheMainUserWithTheChannelSwitchOff() throws Exception {
        register("otto", null);
        TestServer.startGame(activity, game);
        // With the channel switch off, the game gets the main platform user, without the
        // deep-login suffix.
        GlobalConfig.isEnabled = false;
        logIn(loginDialog(), "evbenia_loginaccount", "otto", "secret1");
        HXGame.logoutAccount();
        HXGame.login(activity, game);
        // Auto-login with the saved account reports success without showing the dialog, as the
        // next assertions confirm.
        TestServer.await(() -> game.size() == 2);
        assertEquals(Arrays.asList("success otto", "success otto"), game);
        assertEquals("otto", HXGame.getUserInfo().getUserName());
        assertNull(activity.getFragmentManager().findFragmentByTag("evbenia_login"));
    }
}
