/*
 * Drives the account request classes against the shared PlatformServer and checks both their
 * callback codes and what ends up in UserSession and stored accounts. Each test starts from a
 * fresh activity with no session users, then startGame loads the server's config. Verification
 * codes are read back from the server with lastCode after they are sent. Throughout, callback code
 * 1 is the success case and 2 the failure case.
 */
package com.evbenia.layout.account;

import android.app.Activity;

import com.evbenia.layout.TestServer;
import com.evbenia.layout.TestServer.Result;
import com.evbenia.layout.bean.ServerTimeInfo;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.data.AccountRemover;
import com.evbenia.layout.session.UserSession;
import com.evbenia.layout.util.PreferenceUtil;
import com.evbenia.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Server time, login, registration, codes, password reset and phone binding, as the dialogs run them. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestTest {
    private PlatformServer server;
    private Activity activity;
    /**
     * Collects the login callback events of the game started in setUp for the whole test.
     */
    private final TestServer.LoginEvents game = new TestServer.LoginEvents();

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears both session users so a user signed in by an earlier test can't affect this one.
        UserSession.setUserInfo(null);
        UserSession.setAltUserInfo(null);
        TestServer.startGame(activity, game);
    }

    /**
     * Requests a code with country code "86" and requires success (1). It then returns the code
     * the server issued for that phone, so callers never need to know it.
     */
    private String sendCode(String phone) throws Exception {
        Result sent = new Result();
        new PhoneCodeSender(activity).sendCode(phone, "86", sent);
        assertEquals(1, (int) sent.await().code);
        return server.lastCode(phone);
    }

    /**
     * Used with plain account names as well as phone numbers. null is passed for the third
     * argument.
     */
    private Result login(String account, String password) throws Exception {
        Result result = new Result();
        new LoginController(activity).loginByPhone(account, password, null, result);
        return result.await();
    }

    @Test
    public void theServerTimeCheckStoresTheTimeAndTheConfig() throws Exception {
        // Set before startGame so the server-time check reads them. They are reset right after,
        // because the config is already stored and later tests expect the defaults.
        server.set("verifyLoginPhoneStatus", "1");
        server.set("customerServiceForUser", "support@example.com");
        TestServer.startGame(activity, null);
        server.set("verifyLoginPhoneStatus", "0");
        server.set("customerServiceForUser", "");
        ServerTimeInfo info = UserSession.getConfig();
        // nowTime is parsed in the default time zone. Being within 5 s of the local clock shows
        // the stored value is the server's current time.
        long skew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(info.getNowTime()).getTime() - System.currentTimeMillis();
        assertTrue(Math.abs(skew) < 5000);
        // The server's "1" for verifyLoginPhoneStatus is stored as the int preference
        // is_must_version_phone_num.
        assertEquals(1, PreferenceUtil.getInstance(activity).loadIntKey("is_must_version_phone_num", 0));
        assertEquals("support@example.com", info.getCustomerServiceForUser());
        assertEquals("1", info.getCoinVisibility());
    }

    @Test
    public void loginWithTheRightPasswordSignsInAndDeepLogsIn() throws Exception {
        TestServer.signIn("anna");
        // signIn leaves its user in the session. Clearing it lets the assertNull below show that
        // the failed login set no user.
        UserSession.setUserInfo(null);
        assertEquals(2, (int) login("anna", "wrong").code);
        assertTrue(game.contains("fail"));
        assertNull(UserSession.getUserInfo());

        UserInfo user = (UserInfo) login("anna", "secret1").data;
        assertEquals("anna", user.getUserName());
        assertEquals("anna", UserSession.getUserInfo().getAccount());
        // A phone login also sets an alternate user whose name adds a suffix to the account. That
        // suffixed name is the one the game's callback receives.
        assertEquals("anna@platform-one", UserSession.getAltUserInfo().getUserName());
        // The account is also saved locally, first in the list.
        assertEquals("anna", new AccountRemover(activity).getAccounts().get(0).getAccount());
        TestServer.await(() -> game.contains("success anna@platform-one"));
    }

    @Test
    public void registrationNeedsThePhonesCodeAndThenLogsIn() throws Exception {
        String code = sendCode("13800000001");
        Result wrong = new Result();
        // Prefixing "x" guarantees the code differs from the issued one, so this registration must
        // fail with 2.
        new RegisterTask(activity).register("13800000001", "secret1", "13800000001", null, "x" + code, true, wrong);
        assertEquals(2, (int) wrong.await().code);

        Result registered = new Result();
        new RegisterTask(activity).register("13800000001", "secret1", "13800000001", null, code, true, registered);
        assertEquals(1, (int) registered.await().code);
        assertEquals("13800000001", UserSession.getUserInfo().getBindingPhone());
        UserInfo saved = new AccountRemover(activity).getAccounts().get(0);
        // The saved record joins account, password and country code. The country code is null,
        // which concatenation prints as "null".
        assertEquals("13800000001/secret1/null", saved.getAccount() + "/" + saved.getPassword() + "/" + saved.getCountryCode());
        assertEquals(1, (int) login("13800000001", "secret1").code);
    }

    @Test
    public void aCodeSentToThePhoneResetsThePassword() throws Exception {
        String code = sendCode("13800000002");
        Result registered = new Result();
        new PhoneRegisterLegacyRequest(activity).register("13800000002", "secret1", "13800000002", null, code, true, registered);
        assertEquals(1, (int) registered.await().code);

        Result reset = new Result();
        new ResetPasswordRequest(activity).resetPassword("13800000002", "wrong", "86", "secret2", reset);
        assertEquals(2, (int) reset.await().code);
        reset = new Result();
        // A fresh code is requested for the reset, separate from the one used at registration.
        new ResetPasswordRequest(activity).resetPassword("13800000002", sendCode("13800000002"), "86", "secret2", reset);
        assertEquals(1, (int) reset.await().code);

        // After the reset the old password fails with 2 and the new one succeeds.
        assertEquals(2, (int) login("13800000002", "secret1").code);
        assertEquals(1, (int) login("13800000002", "secret2").code);
    }

    @Test
    public void aBoundPhoneShowsInUserInfoAndLaterLogins() throws Exception {
        TestServer.signIn("bert");
        Result bound = new Result();
        // Binding needs the signed-in session user from signIn, plus a code sent to the new phone.
        new BindPhoneRequest(activity).bindPhone("13800000003", sendCode("13800000003"), null, null, "86", bound);
        assertEquals(1, (int) bound.await().code);

        Result info = new Result();
        new UserInfoLoader(activity).fetchUserInfo(info);
        assertEquals("13800000003", ((UserInfo) info.await().data).getBindingPhone());
        assertEquals("13800000003", ((UserInfo) login("bert", "secret1").data).getBindingPhone());
    }
}
