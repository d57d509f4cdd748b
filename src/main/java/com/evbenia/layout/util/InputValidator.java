/*
 * Static, stateless checks. Boolean helpers test strings, the network and the current thread. The
 * check* methods turn a rejected value into a message fetched by key through ReflectResource, so
 * every one of them needs a Context. Two hooks act on input: applyDebugCommand flips the SDK log
 * flag when the account field holds the switch key, and removeSpaces puts a filter on an EditText.
 */
package com.evbenia.layout.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.evbenia.layout.bean.PayOrderInfo;
import com.evbenia.layout.constant.GlobalConfig;
import com.evbenia.layout.constant.UrlConfig;
import com.evbenia.layout.util.billing.SecurePrefs;
import com.pudding.PUDApi;
import com.pudding.resloader.ReflectResource;

import java.util.regex.Pattern;

/**
 * Checks of user input, of the game's pay order and of the device state. The check* methods return
 * the message to show, or null when the value is accepted.
 */
public class InputValidator {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * \p{L} admits letters of every script. The middle dot, the dot and the space are the only
     * other characters allowed, and all of them count toward the length of 2 to 30.
     */
    private static final Pattern NAME = Pattern.compile("^[\\p{L}·. ]{2,30}$");

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, and getActiveNetworkInfo is null when no network is
        // active. In both cases no network is reported.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isMainThread() {
        // Looper.myLooper() is null on a thread that never prepared a looper, so such a thread
        // counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isNotBlank(String s) {
        // The string is trimmed first, so "   " counts as blank.
        return s != null && s.trim().length() > 0;
    }

    public static boolean isDigits(String s) {
        // isDigitsOnly is true for the empty string, so the isEmpty check, which also rejects
        // null, has to come first.
        return !TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s);
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    /** A real name: 2 to 30 letters of any script, with spaces or name dots. */
    public static boolean isValidName(String s) {
        return s != null && NAME.matcher(s.trim()).matches();
    }

    public static String checkAccount(String account, Context context) {
        // The 50-character limit applies to the untrimmed account, so leading and trailing spaces
        // count toward it.
        if (!isNotBlank(account) || account.length() > 50) {
            return ReflectResource.getInstance(context).getString("evbenia_java_check_account");
        }
        return null;
    }

    /** A password has 6 to 20 characters with no spaces. */
    public static String checkPassword(String password, Context context) {
        // Example: "abc 123" has 7 characters but contains a space and is rejected, while "abcdef"
        // passes.
        if (password == null || password.length() < 6 || password.length() > 20 || password.contains(" ")) {
            return ReflectResource.getInstance(context).getString("evbenia_java_check_passwd");
        }
        return null;
    }

    public static String checkVerifyCode(String code, Context context) {
        // isDigits rules out null and empty before the length is read. From 4 to 8 digits are
        // accepted, for example "1234".
        if (!isDigits(code) || code.length() < 4 || code.length() > 8) {
            return ReflectResource.getInstance(context).getString("evbenia_java_hint_code_error");
        }
        return null;
    }

    /** The game's order must carry its order id, a positive amount, the product, server and player. */
    public static String checkPayOrder(PayOrderInfo order, Context context) {
        // Only the first absent field is named, checked in the order below, and its name is the
        // single argument given to the message pattern. Example: an order with amount 0 and no
        // playerName reports "amount".
        String missing = null;
        if (order == null || TextUtils.isEmpty(order.getOrder())) {
            missing = "order";
        } else if (order.getAmount() <= 0) {
            missing = "amount";
        } else if (TextUtils.isEmpty(order.getProductName())) {
            missing = "productName";
        } else if (TextUtils.isEmpty(order.getServerNum())) {
            missing = "serverNum";
        } else if (TextUtils.isEmpty(order.getServerName())) {
            missing = "serverName";
        } else if (TextUtils.isEmpty(order.getPlayerId())) {
            missing = "playerId";
        } else if (TextUtils.isEmpty(order.getPlayerName())) {
            missing = "playerName";
        }
        return missing == null ? null
                : String.format(ReflectResource.getInstance(context).getString("evbenia_java_check_pay_order"), missing);
    }

    /**
     * Typing the log switch key as the account turns the SDK log on or off; the choice is kept in
     * SecurePrefs, where HXGame.auth reads it.
     */
    public static void applyDebugCommand(Context context, String account) {
        // Nothing changes when SecurePrefs gives no editor. Each match inverts the stored value,
        // so entering the key twice brings logging back to its earlier state. The new flag is
        // stored and also passed to PUDApi.initLog at once.
        if (UrlConfig.logSwitchKey.equals(account) && SecurePrefs.getInstance().getEditor(context) != null) {
            GlobalConfig.isDebug = !SecurePrefs.getInstance().getBoolean(UrlConfig.logSwitchKey);
            SecurePrefs.getInstance().putBoolean(context, UrlConfig.logSwitchKey, GlobalConfig.isDebug);
            PUDApi.initLog(context.getApplicationContext(), false, GlobalConfig.isDebug);
        }
    }

    /** Drops spaces as they are typed. */
    public static void removeSpaces(EditText editText) {
        // setFilters replaces any filters already on the field, such as a length limit.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String text = source.subSequence(start, end).toString();
                // Returning null keeps the typed text as it is. Otherwise the text without spaces
                // is inserted, which also covers pasted text. Example: pasting "ab c" inserts
                // "abc".
                return text.contains(" ") ? text.replace(" ", "") : null;
            }
        }});
    }
}
