/*
 * Plays the host game for the SDK. onCreate registers a logout listener, then calls HXGame.auth
 * with extension parameters. Auth success starts HXGame.login, and login success shows the SDK
 * float window. Every callback is appended to the static events list and printed, which is how
 * ExampleLauncher observes progress. Permission results pass through the framework first and are
 * then forwarded to HXGame.
 */
package com.evbenia.example;

import android.app.Activity;
import android.os.Bundle;

import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.callback.AuthCallBack;
import com.evbenia.layout.callback.LoginCallBack;
import com.evbenia.layout.callback.LogoutAccountCallBack;
import com.evbenia.layout.main.HXGame;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's part: a game screen that starts the SDK, logs in once auth succeeds, shows the float
 * button, and forwards its permission results, as a game does. Each callback is noted in events.
 */
public class GameActivity extends Activity {
    /**
     * Static so the launcher can read it without holding the activity. The copy-on-write list lets
     * readers iterate while callbacks append, without locking. Nothing clears it, so entries from
     * earlier activities in the same process remain.
     */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Kept in a field so the auth-success callback can hand the same instance to login.
     */
    private final LoginCallBack loginCallBack = new LoginCallBack() {
        @Override
        public void onLoginSuccess(UserInfo userInfo) {
            report("onLoginSuccess " + userInfo.getUserName());
            HXGame.showSdkFloatWindow(GameActivity.this);
        }

        @Override
        public void onLoginFail() {
            report("onLoginFail");
        }

        @Override
        public void onLoginCancel() {
            report("onLoginCancel");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before auth starts, so the listener is already in place whenever HXGame
        // reports a logout.
        HXGame.registerLogoutCallBack(new LogoutAccountCallBack() {
            @Override
            public void onLogout() {
                report("onLogout");
            }
        });
        // These keys and values reach HXGame.auth unchanged; what it requires of them is decided
        // there.
        HashMap<String, String> ext = new HashMap<>();
        ext.put("Screentype", "1");
        ext.put("ChannelKey", "EvbeNia");
        ext.put("Pid", "10001");
        ext.put("PKey", "evbenia-demo-pkey");
        HXGame.auth(this, ext, new AuthCallBack() {
            @Override
            public void onAuthSuccess() {
                report("onAuthSuccess");
                // Login is started only from this callback, so an auth failure never opens login.
                HXGame.login(GameActivity.this, loginCallBack);
            }

            @Override
            public void onAuthFailed() {
                report("onAuthFailed");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // super runs first. HXGame then gets the same request code and arrays whatever their
        // values.
        HXGame.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private static void report(String event) {
        events.add(event);
        System.out.println("[game] " + event);
    }
}
