/*
 * Runs in two stages. First a RequestTask posts the registration. If the server answers 1, it
 * creates this package's LoginTask, not base.LoginTask, and hands it the same callback. So on
 * success the callback's result comes from that login, never from this class. On failure this
 * class toasts, calls back 2 and also signals onLoginFail to the host's LoginCallBack. cancelTask
 * reaches both stages.
 */
package com.evbenia.layout.account;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.base.RequestException;
import com.evbenia.layout.base.RequestTask;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.evbenia.layout.manager.CallBackManager;
import com.evbenia.layout.util.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.pudding.resloader.ReflectResource;

/**
 * Registration without the deep login, as account.LoginTask is login without it: registers, then
 * signs the new account in through LoginTask (by password, or by name and phone without one),
 * which saves the account, sets the session and finishes login. The callback gets 1 on success
 * and 2 on failure.
 */
public class PhoneRegisterLegacyRequest extends BaseControl {

    /**
     * The registration request, replaced on each register call.
     */
    private RequestTask task;
    /**
     * Set only after a successful registration; cancelTask uses it to stop the follow-up login.
     */
    private LoginTask loginTask;

    public PhoneRegisterLegacyRequest(Context context) {
        super(context);
    }

    public void register(final String userName, final String password, final String phone, final String countryCode,
                         final String smsCode, final boolean usePassword, final ActionCallBack callback) {
        // Cancels both an unfinished registration and any follow-up login from an earlier call.
        cancelTask();
        task = new RequestTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() throws RequestException {
                try {
                    // usePassword goes to the server as well as deciding which login follows.
                    return ApiClient.requestRegister(new TypeToken<ResultWrapper<UserInfo>>() {
                    }.getType(), userName, password, phone, countryCode, smsCode, usePassword);
                } catch (Exception e) {
                    throw new RequestException("register fail");
                }
            }

            @Override
            public void onResponse(int errCode, String errMsg, Object data) {
                // On success nothing is reported here; the return skips the failure path and
                // leaves the result to LoginTask.
                if (errCode == 1) {
                    loginTask = new LoginTask(mContext);
                    if (usePassword) {
                        // Signs in with the name, password and country code just registered.
                        loginTask.loginByPassword(userName, password, countryCode, callback);
                    } else {
                        // Without a password, the quick login uses the name and phone.
                        loginTask.loginQuick(userName, phone, callback);
                    }
                    return;
                }
                // A null or empty message falls back to the localized registration-fail text.
                ToastUtil.showToast(mContext, TextUtils.isEmpty(errMsg) ? ReflectResource.getInstance(mContext)
                        .getString("evbenia_java_control_reg_fail") : errMsg, Toast.LENGTH_SHORT);
                if (callback != null) {
                    // Failure reaches the callback as 2 with a null message, since the toast
                    // already showed the text.
                    callback.onActionResult(2, null);
                }
                if (CallBackManager.getInstance().getLoginCallBack() != null) {
                    // The host's login callback is told too, so the game sees the attempt end even
                    // when the SDK callback is null.
                    CallBackManager.getInstance().getLoginCallBack().onLoginFail();
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancelTask() {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.onCancel();
        }
        if (loginTask != null) {
            // Called whenever a login task exists, whether or not it has finished; what that does
            // afterwards is up to LoginTask.
            loginTask.cancelTask();
        }
    }
}
