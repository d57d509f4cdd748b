/*
 * Holds the session state in static fields shared by the whole process and starts login from the
 * account last used on this device. getLastAccount matches the saved last-account name against the
 * accounts AccountRemover lists. showDefaultLogin logs that account in through DialogManager.login
 * when it has a saved password and auto-login is on. Otherwise it falls back to showAccountLogin,
 * which opens the login dialog prefilled with that account.
 */
package com.evbenia.layout.session;

import android.content.Context;
import android.text.TextUtils;

import com.evbenia.layout.bean.ServerTimeInfo;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.data.AccountRemover;
import com.evbenia.layout.data.KeyStore;
import com.evbenia.layout.manager.DialogManager;

/**
 * The signed-in session: the main user (the platform account), the alt user (the deep-login
 * user of the channel's aggregate platform), the server time and config fetched before login,
 * and the two ways login starts.
 */
public class UserSession {
    private static UserInfo userInfo;
    private static UserInfo altUserInfo;
    private static ServerTimeInfo serverTimeInfo;
    private static int protocolStatus;

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public static UserInfo getAltUserInfo() {
        return altUserInfo;
    }

    public static void setAltUserInfo(UserInfo info) {
        altUserInfo = info;
    }

    public static void setServerTimeInfo(ServerTimeInfo info) {
        serverTimeInfo = info;
    }

    /** The config the server sends with its time before every login. */
    public static ServerTimeInfo getConfig() {
        // With no config set, each call returns a new default ServerTimeInfo that is not stored,
        // so changes made to it are lost.
        return serverTimeInfo == null ? new ServerTimeInfo() : serverTimeInfo;
    }

    public static void setProtocolStatus(int status) {
        protocolStatus = status;
    }

    /** The login dialog, filled with the last account that logged in on this device. */
    public static void showAccountLogin(Context context) {
        UserInfo last = getLastAccount(context);
        if (last == null) {
            // With no last account, the dialog opens with empty fields.
            DialogManager.getInstance().showLoginDialog(context, null, null, null);
        } else {
            DialogManager.getInstance().showLoginDialog(context, last.getAccount(), last.getPassword(), last.getCountryCode());
        }
    }

    /**
     * Logs the last account straight in with its saved password when it has one and the login
     * dialog's auto-login box is on; otherwise shows the login dialog.
     */
    public static void showDefaultLogin(Context context) {
        UserInfo last = getLastAccount(context);
        // A missing auto-login key counts as on, because the default passed is true.
        if (last != null && !TextUtils.isEmpty(last.getPassword())
                && KeyStore.getInstance(context).loadBooleanKey(KeyStore.AUTO_LOGIN_KEY, true)) {
            // Login type 1 with the saved account and password; the third-party id, extra id and
            // both tokens are null.
            DialogManager.getInstance().login(context, 1, last.getAccount(), last.getPassword(), null, null,
                    null, null, last.getCountryCode());
        } else {
            showAccountLogin(context);
        }
    }

    /** The saved entry of the last account that logged in, or null. */
    private static UserInfo getLastAccount(Context context) {
        String account = KeyStore.getInstance(context).loadKey(KeyStore.LAST_ACCOUNT_KEY);
        for (UserInfo user : new AccountRemover(context).getAccounts()) {
            // The first saved account whose name equals the stored name wins. Entries with a null
            // name are skipped, and a missing stored name matches nothing, so null is returned.
            if (user.getAccount() != null && user.getAccount().equals(account)) {
                return user;
            }
        }
        return null;
    }
}
