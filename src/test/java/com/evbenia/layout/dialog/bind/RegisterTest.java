/*
 * Walks the login dialog's register and find-password flows against the TestServer stub, one
 * dialog at a time, through the Ui helper that finds views by resource name. Each test reads
 * Ui.dialog() afresh after a click to get whichever dialog that click brought up. setUp takes the
 * shared server, clears the "argee_register_flag" preference and starts the game with a
 * LoginEvents recorder, whose toString lists each login answer in order. phoneStep and
 * registerByPhone chain the steps the phone flows share, and assertSaved checks what
 * AccountRemover stored. A test that turns GlobalConfig.isEnabled off relies on the @After method
 * to turn it back on.
 */
package com.evbenia.layout.dialog.bind;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evbenia.layout.TestServer;
import com.evbenia.layout.Ui;
import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.bean.AreaListInfo;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.constant.GlobalConfig;
import com.evbenia.layout.data.AccountRemover;
import com.evbenia.layout.util.PreferenceUtil;
import com.evbenia.stub.PlatformServer;
import com.google.gson.reflect.TypeToken;
import com.pudding.resloader.ReflectResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The login dialog's three register links and its find-password link, as a new player uses them. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private PlatformServer server;
    private Activity activity;
    /**
     * Collects login outcomes; tests poll its size or emptiness to know an answer came, then
     * compare its toString, e.g. "[fail, success 13700000003@platform-one]".
     */
    private final TestServer.LoginEvents game = new TestServer.LoginEvents();

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set to false before the game starts, so every test begins from the same value whatever
        // an earlier test stored.
        PreferenceUtil.getInstance(activity).saveBooleanKey("argee_register_flag", false);
        TestServer.startGame(activity, game);
    }

    @After
    public void switchBackOn() {
        // GlobalConfig.isEnabled is static, so a test that clears it would otherwise carry the
        // change into later tests in the same JVM.
        GlobalConfig.isEnabled = true;
    }

    private String text(String name) {
        // Expected toast texts come from the string resources by name, so the checks hold for
        // whatever text the resources define.
        return ReflectResource.getInstance(activity).getString(name);
    }

    /** Taps, then expects the toast. */
    private void expectToast(View dialog, String button, String toast) throws Exception {
        Ui.click(dialog, button);
        // Toasts can follow an asynchronous server answer, so the check polls until the latest
        // toast equals the expected text.
        TestServer.await(() -> toast.equals(Ui.lastToast()));
    }

    /** Opens the link's dialog and fills area code, phone and the code the phone received. */
    private View phoneStep(String link, String areanum, String phone) throws Exception {
        Ui.click(Ui.dialog(), link);
        View dialog = Ui.dialog();
        ListView[] list = new ListView[1];
        // The area-code popup's list can be empty at first; each poll clicks the picker again and
        // reads the newest popup until its list has entries.
        TestServer.await(() -> {
            Ui.click(dialog, "evbenia_user_quhao_as_phone");
            list[0] = Ui.find(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView(), "evbenia_acc_list");
            return list[0].getCount() > 0;
        });
        // Every entry whose area number matches is clicked; if none matches, the dialog keeps
        // whatever code it had.
        for (int i = 0; i < list[0].getCount(); i++) {
            if (((AreaListInfo) list[0].getItemAtPosition(i)).getAreanum().equals(areanum)) {
                list[0].performItemClick(null, i, 0);
            }
        }
        Ui.type(dialog, "evbenia_loginaccount_as_phone", phone);
        Ui.click(dialog, "evbenia_getPhoneCode");
        // Waits until the server stub has a code for this phone, then types that code in, as if
        // the phone had received it.
        TestServer.await(() -> server.lastCode(phone) != null);
        Ui.type(dialog, "evbenia_et_phone_code", server.lastCode(phone));
        return dialog;
    }

    /** Next, the agreement, then the password step. */
    private void registerByPhone(String link, String areanum, String phone) throws Exception {
        // Order matters: next on the phone step, then the agreement dialog, then the password
        // dialog, each reached through the dialog the previous click opened.
        Ui.click(phoneStep(link, areanum, phone), "evbenia_sendPhoneCode");
        Ui.click(Ui.dialog(), "evbenia_agree");
        Ui.type(Ui.dialog(), "evbenia_reset_loginpassword2", "secret1");
        Ui.click(Ui.dialog(), "evbenia_reset_login2");
        // Returns as soon as the game has any login answer, success or fail.
        TestServer.await(() -> !game.isEmpty());
    }

    private void assertSaved(String account, String countryCode) {
        UserInfo saved = new AccountRemover(activity).getAccounts().get(0);
        // Account, password and country code are compared as one string, so a failure shows all
        // three at once; the account is read from index 0 of the stored list.
        assertEquals(account + "/secret1/" + countryCode, saved.getAccount() + "/" + saved.getPassword() + "/" + saved.getCountryCode());
    }

    @Test
    public void telRegistersByPhoneAndDeepLogsIn() throws Exception {
        registerByPhone("evbenia_tv_register_tel", "852", "13700000001");
        // With the switch on (the @After default) the answer carries "@platform-one"; the next
        // test turns it off and expects the bare phone number.
        assertEquals("[success 13700000001@platform-one]", game.toString());
        assertSaved("13700000001", "852");
    }

    @Test
    public void phoneNumRegistersByPhoneWithoutDeepLoginWhenTheSwitchIsOff() throws Exception {
        GlobalConfig.isEnabled = false;
        registerByPhone("evbenia_tv_register_phonenum", "886", "13700000002");
        assertEquals("[success 13700000002]", game.toString());
        assertSaved("13700000002", "886");
    }

    @Test
    public void oneRegistersAnAccountByName() throws Exception {
        Ui.click(Ui.dialog(), "evbenia_tv_register_one");
        View reg = Ui.dialog();
        Ui.type(reg, "evbenia_loginaccount", "carla");
        Ui.type(reg, "evbenia_loginpassword", "secret1");
        Ui.click(reg, "evbenia_btn_register");
        Ui.click(Ui.dialog(), "evbenia_agree");
        TestServer.await(() -> !game.isEmpty());
        assertEquals("[success carla@platform-one]", game.toString());
        // Name registration gives no area code, so the country code joins the string as "null".
        assertSaved("carla", "null");
    }

    @Test
    public void findPasswordResetsItAndOnlyTheNewOneLogsIn() throws Exception {
        // The account is registered through ApiClient before the UI runs, so the find-password
        // flow has an existing phone to reset.
        java.lang.reflect.Type type = new TypeToken<ResultWrapper<UserInfo>>() {
        }.getType();
        ApiClient.sendPhoneCode(type, "13700000003", "86");
        ApiClient.requestRegister(type, "13700000003", "secret1", "13700000003", "86", server.lastCode("13700000003"), true);
        View find = phoneStep("evbenia_tv_find_pwd", "86", "13700000003");
        TextView countdown = Ui.find(find, "evbenia_getPhoneCode");
        // The code was requested inside phoneStep, so the button is already counting down from 60s
        // and disabled.
        assertEquals("60s", countdown.getText().toString());
        assertFalse(countdown.isEnabled());
        Ui.type(find, "evbenia_loginpassword", "secret2");
        String code = server.lastCode("13700000003");
        // The "x" prefix makes the code wrong; the server's "wrong code" toast must come before
        // the right code is accepted.
        Ui.type(find, "evbenia_et_phone_code", "x" + code);
        expectToast(find, "evbenia_sendPhoneCode", "wrong code");
        Ui.type(find, "evbenia_et_phone_code", code);
        expectToast(find, "evbenia_sendPhoneCode", text("evbenia_java_dialog_reset_success"));
        // Logs in with the old password, then the new one, each time waiting for one more answer,
        // so the list reads fail then success.
        for (String password : new String[]{"secret1", "secret2"}) {
            int answers = game.size();
            View login = Ui.dialog();
            Ui.type(login, "evbenia_loginaccount", "13700000003");
            Ui.type(login, "evbenia_loginpassword", password);
            Ui.click(login, "evbenia_login");
            TestServer.await(() -> game.size() > answers);
        }
        assertEquals("[fail, success 13700000003@platform-one]", game.toString());
    }

    @Test
    public void phoneRegistrationShowsWhatIsWrongAndBackReturnsToLogin() throws Exception {
        Ui.click(Ui.dialog(), "evbenia_tv_register_tel");
        View reg = Ui.dialog();
        // With the phone field empty, asking for a code gives the phone error; with the code field
        // empty, next gives the code error.
        expectToast(reg, "evbenia_getPhoneCode", text("evbenia_java_hint_phone_error"));
        Ui.type(reg, "evbenia_loginaccount_as_phone", "13700000005");
        expectToast(reg, "evbenia_sendPhoneCode", text("evbenia_java_hint_code_error"));
        Ui.type(reg, "evbenia_et_phone_code", "123");
        Ui.click(reg, "evbenia_sendPhoneCode");
        Ui.click(Ui.dialog(), "evbenia_agree");
        View pwd = Ui.dialog();
        Ui.type(pwd, "evbenia_reset_loginpassword2", "abc");
        expectToast(pwd, "evbenia_reset_login2", text("evbenia_java_check_passwd"));
        Ui.type(pwd, "evbenia_reset_loginpassword2", "secret1");
        // "123" gets through the client checks, but the last step's request is refused, so only
        // one fail answer is recorded.
        expectToast(pwd, "evbenia_reset_login2", "wrong code");
        assertEquals("[fail]", game.toString());
        Ui.click(pwd, "evbenia_reset_iv_back");
        // Idling lets the back click take effect before the login button is looked up in the
        // dialog on top.
        shadowOf(Looper.getMainLooper()).idle();
        Ui.find(Ui.dialog(), "evbenia_login");
    }

    @Test
    public void findPasswordShowsWhatIsWrongAndBackReturnsToLogin() throws Exception {
        Ui.click(Ui.dialog(), "evbenia_tv_find_pwd");
        View find = Ui.dialog();
        expectToast(find, "evbenia_getPhoneCode", text("evbenia_java_hint_phone_error"));
        Ui.type(find, "evbenia_loginaccount_as_phone", "13700000006");
        expectToast(find, "evbenia_sendPhoneCode", text("evbenia_java_hint_code_error"));
        Ui.type(find, "evbenia_et_phone_code", "123");
        Ui.type(find, "evbenia_loginpassword", "abc");
        expectToast(find, "evbenia_sendPhoneCode", text("evbenia_java_check_passwd"));
        Ui.type(find, "evbenia_loginpassword", "secret2");
        // This phone was never registered, so the server refuses the reset.
        expectToast(find, "evbenia_sendPhoneCode", "no account has this phone");
        Ui.click(find, "evbenia_iv_back");
        shadowOf(Looper.getMainLooper()).idle();
        Ui.find(Ui.dialog(), "evbenia_login");
    }
}
