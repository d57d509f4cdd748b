/*
 * Holds every callback the SDK fires, each in its own field of one eagerly created instance.
 * Callers register with a setter and fetch with a getter at the moment they need to fire. Each
 * slot holds one callback at a time: a new set replaces the earlier one, and a slot is null until
 * set. Input and result listeners come in pairs of a current slot and a fallback; the result
 * fallback always returns null.
 */
package com.evbenia.layout.manager;

import com.evbenia.layout.callback.AuthCallBack;
import com.evbenia.layout.callback.ChangeHeadCallBack;
import com.evbenia.layout.callback.ExitCallBack;
import com.evbenia.layout.callback.InputListener;
import com.evbenia.layout.callback.LoginCallBack;
import com.evbenia.layout.callback.LogoutAccountCallBack;
import com.evbenia.layout.callback.PayCallBack;
import com.evbenia.layout.callback.UpdateUserMsgCallback;
import com.evbenia.layout.callback.WebPicSelectCallBack;

/**
 * One slot for each callback: the game's auth, login, pay, logout and exit callbacks, and the user
 * center's input, activity-result and refresh listeners.
 */
public class CallBackManager {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final CallBackManager instance = new CallBackManager();

    /**
     * The game's callbacks. The SDK only reads them back through the getters; callers should check
     * for null, since nothing here ensures a slot has been set.
     */
    private AuthCallBack authCallBack;
    private LoginCallBack loginCallBack;
    private PayCallBack payCallBack;
    private LogoutAccountCallBack logoutCallBack;
    private ExitCallBack exitCallBack;
    private InputListener inputListener;
    /**
     * Kept apart from inputListener, so that a page clearing its own listener does not remove the
     * fallback.
     */
    private InputListener defaultInputListener;
    private ChangeHeadCallBack changeHeadCallBack;
    private UpdateUserMsgCallback updateUserMsgCallback;
    private WebPicSelectCallBack webPicSelectCallBack;

    public static CallBackManager getInstance() {
        return instance;
    }

    public AuthCallBack getAuthCallBack() {
        return authCallBack;
    }

    public void setAuthCallBack(AuthCallBack callBack) {
        authCallBack = callBack;
    }

    public LoginCallBack getLoginCallBack() {
        return loginCallBack;
    }

    public void setLoginCallBack(LoginCallBack callBack) {
        loginCallBack = callBack;
    }

    public PayCallBack getPayCallBack() {
        return payCallBack;
    }

    public void setPayCallBack(PayCallBack callBack) {
        payCallBack = callBack;
    }

    public LogoutAccountCallBack getLogoutCallBack() {
        return logoutCallBack;
    }

    public void setLogoutCallBack(LogoutAccountCallBack callBack) {
        logoutCallBack = callBack;
    }

    public ExitCallBack getExitCallBack() {
        return exitCallBack;
    }

    public void setExitCallBack(ExitCallBack callBack) {
        exitCallBack = callBack;
    }

    /** The input bar's listener of the page on top. */
    public InputListener getCurrentInputListener() {
        // Returns whatever was last passed to setInputListener, which may be null;
        // getDefaultInputListener is the fallback.
        return inputListener;
    }

    public void setInputListener(InputListener listener) {
        inputListener = listener;
    }

    /** The input bar's fallback listener, used while no page has set one. */
    public InputListener getDefaultInputListener() {
        return defaultInputListener;
    }

    public void setDefaultInputListener(InputListener listener) {
        defaultInputListener = listener;
    }

    /** The page that started a camera, gallery or crop activity and waits for its result. */
    public ChangeHeadCallBack getCurrentResultListener() {
        // Only one page can wait for a result at a time; a second setChangeHeadCallBack replaces
        // the first.
        return changeHeadCallBack;
    }

    public void setChangeHeadCallBack(ChangeHeadCallBack callBack) {
        changeHeadCallBack = callBack;
    }

    /** No fallback result listener is registered by the SDK. */
    public ChangeHeadCallBack getDefaultResultListener() {
        // Always null, so a caller that falls back here when no current listener is set gets no
        // listener at all.
        return null;
    }

    /** The account home page, which reloads the user info when another page changed it. */
    public UpdateUserMsgCallback getRefreshCallback() {
        // Holds whatever setUpdateUserMsgCallback last stored, and is null until it is called.
        return updateUserMsgCallback;
    }

    public void setUpdateUserMsgCallback(UpdateUserMsgCallback callBack) {
        updateUserMsgCallback = callBack;
    }

    public void setWebPicSelectCallBack(WebPicSelectCallBack callBack) {
        webPicSelectCallBack = callBack;
    }
}
