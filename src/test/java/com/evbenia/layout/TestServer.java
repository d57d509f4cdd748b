/*
 * Starts one PlatformServer on a free port for the whole JVM and stores its address in the
 * evbenia.server system property before any request is made. startGame takes a fresh activity to
 * the point where the SDK has auth, login and the server's config in place. await pumps the
 * Robolectric main looper until a condition holds, and signIn creates and logs in an account
 * directly through ApiClient. Result and LoginEvents record what the SDK reports so tests can wait
 * on it and assert on it. get must run before any request, which is why startGame and signIn call
 * it first.
 */
package com.evbenia.layout;

import android.Manifest;
import android.app.Activity;

import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.LoginCallBack;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.main.HXGame;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.session.UserSession;
import com.evbenia.layout.util.PreferenceUtil;
import com.evbenia.stub.PlatformServer;
import com.google.gson.reflect.TypeToken;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server once, points evbenia.server at it, and waits for AsyncTask results. */
public final class TestServer {
    /**
     * Created once and never stopped, so every test class shares it. Accounts, codes and settings
     * kept by the server outlive a test, which is why each test uses user names and phone numbers
     * no other test uses.
     */
    private static PlatformServer server;

    /**
     * synchronized so two callers can't both see null and start two servers. Port 0 lets the OS
     * pick a free port, and getPort reports the port actually bound.
     */
    public static synchronized PlatformServer get() throws Exception {
        if (server == null) {
            server = new PlatformServer(0);
            System.setProperty("evbenia.server", "http://127.0.0.1:" + server.getPort());
        }
        return server;
    }

    /**
     * A game's start: permissions and overlays granted, the terms accepted on an earlier run, then
     * HXGame.auth and HXGame.login, whose server-time check stores the server's config. First the
     * 1 s finishing step of a login an earlier test left running (RegisterTask/LoginController post it
     * from a Timer; it closes every dialog) runs out, and the dialogs that test left open, in its own
     * gone activity, are forgotten, so this game's login dialog shows and stays.
     */
    public static void startGame(Activity activity, LoginCallBack loginCallBack) throws Exception {
        get();
        // 1100 ms leaves 100 ms of margin over the 1 s step, so the Timer has posted it before
        // idleMainLooper runs it.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper();
        // The field is static, so set takes null as its target and writes null into
        // DialogManager.instance.
        java.lang.reflect.Field dialogs = DialogManager.class.getDeclaredField("instance");
        dialogs.setAccessible(true);
        dialogs.set(null, null);
        // Granted on the application's shadow, so permission checks made through this application
        // report these permissions as granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.KILL_BACKGROUND_PROCESSES,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceUtil.getInstance(activity).saveBooleanKey("user_services_content", true);
        HashMap<String, String> ext = new HashMap<>();
        ext.put("Screentype", "1");
        ext.put("ChannelKey", "EvbeNia");
        HXGame.auth(activity, ext, null);
        long step;
        do { // the login measures the server's clock again when this machine's clock was set meanwhile
            // wall and elapsed mark the same instant on two clocks: currentTimeMillis follows
            // changes to the system clock, nanoTime does not.
            long wall = System.currentTimeMillis(), elapsed = System.nanoTime();
            // Clearing the stored time first means the await below only ends once this login has
            // stored a fresh value.
            UserSession.setServerTimeInfo(null);
            HXGame.login(activity, loginCallBack);
            await(() -> UserSession.getConfig().getNowTime() != null);
            // step is how far the wall clock moved beyond the real elapsed time. For example, if
            // the wall clock advanced 3200 ms while nanoTime advanced 200 ms, step is 3000, which
            // is more than 1000, so the login repeats. With no clock change, step stays near 0.
            step = System.currentTimeMillis() - wall - (System.nanoTime() - elapsed) / 1000000;
        } while (Math.abs(step) > 1000);
    }

    /** Runs the main looper until done holds (background work posts its results there). */
    public static void await(Callable<Boolean> done) throws Exception {
        // The deadline is 10000000000 ns, or 10 s. Each round checks done, fails with "timed out"
        // once past the deadline, runs the posted main-looper work, and then sleeps 5 ms.
        for (long end = System.nanoTime() + 10000000000L; !done.call(); Thread.sleep(5)) {
            assertTrue("timed out", System.nanoTime() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Registers userName with a password and signs it in as the session user, as a login leaves it. */
    public static UserInfo signIn(String userName) throws Exception {
        get();
        // The anonymous TypeToken subclass keeps the generic argument, so Gson parses data as
        // UserInfo rather than as a map.
        java.lang.reflect.Type type = new TypeToken<ResultWrapper<UserInfo>>() {
        }.getType();
        // The register outcome is not checked. Only the password login below is asserted: its
        // state must be "0", and the server's errcMsg becomes the failure message.
        ApiClient.requestRegister(type, userName, "secret1", null, null, null, true);
        ResultWrapper<?> login = ApiClient.passwordLogin(type, userName, "secret1", null);
        assertEquals(login.getErrcMsg(), "0", login.getState());
        UserSession.setUserInfo((UserInfo) login.getData());
        return UserSession.getUserInfo();
    }

    /** An ActionCallBack that keeps the result it is given. */
    public static class Result implements ActionCallBack {
        /**
         * Both fields are volatile because the callback may arrive on another thread while await
         * polls on the test thread.
         */
        public volatile Integer code;
        public volatile Object data;

        @Override
        public void onActionResult(int code, Object data) {
            // data is written before code, and await watches only code. So once code is non-null,
            // the volatile ordering guarantees the waiting thread also sees data.
            this.data = data;
            this.code = code;
        }

        /**
         * Returns this so a call reads as result.await().code.
         */
        public Result await() throws Exception {
            TestServer.await(() -> code != null);
            return this;
        }
    }

    /** The game's login callback, noting what the game hears: "success <user>", "fail", "cancel". */
    public static class LoginEvents extends CopyOnWriteArrayList<String> implements LoginCallBack {
        @Override
        public void onLoginSuccess(UserInfo user) {
            add("success " + user.getUserName());
        }

        @Override
        public void onLoginFail() {
            add("fail");
        }

        @Override
        public void onLoginCancel() {
            add("cancel");
        }
    }
}
