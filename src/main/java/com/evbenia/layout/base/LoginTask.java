/*
 * Runs a RequestCallBack's request on a worker thread like BaseRequestTask, but also handles
 * login-token states in the response. State "4" ends as TOKEN_FAIL. State "10" refreshes the token
 * through ApiClient, saves the new tokens to the stored account and UserSession, and runs the
 * request again once, unless the request was the login URL. On the main thread, showResult turns
 * the flag into a code and message for onResponse. TOKEN_FAIL instead shows a toast, sets
 * isNoAutoLogin to false and logs the account out without calling onResponse. A cancelled flag
 * silences the callback.
 */
package com.evbenia.layout.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.evbenia.layout.data.AccountRemover;
import com.evbenia.layout.session.UserSession;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.evbenia.layout.manager.RequestManager;
import com.evbenia.layout.constant.UrlConfig;
import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.main.HXGame;
import com.evbenia.layout.util.InputValidator;
import com.evbenia.layout.util.PreferenceUtil;
import com.evbenia.layout.util.ToastUtil;
import com.pudding.resloader.ReflectResource;

import java.lang.reflect.Type;

/**
 * @ClassName: LoginTask
 * @Description: 请求的异步任务，处理token失效及刷新token
 */
public class LoginTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Set on the worker thread, possibly replaced by the refresh response or the retried request's
     * result, and read in showResult on the main thread.
     */
    private Object result;
    private RequestCallBack callBack;
    private boolean cancelled = false;
    private Context mContext;

    public LoginTask(Context context, RequestCallBack callBack) {
        this.callBack = callBack;
        this.mContext = context;
    }

    /**
     * 成功
     */
    private static final int RESULT_SUCCESS = 1;
    /**
     * 出错
     */
    private static final int RESULT_ERROR = 2;
    /**
     * 网络错误
     */
    private static final int RESULT_NETWORK_ERROR = 3;
    /**
     * token失效，重新登录
     */
    private static final int TOKEN_FAIL = 4;

    @Override
    protected Integer doInBackground(Void... paramsIn) {
        Integer flag;
        try {
            // A task flagged cancelled before running reports a network error, the same as having
            // no network.
            if (cancelled) {
                flag = RESULT_NETWORK_ERROR;
            } else if (!InputValidator.isNetworkAvailable(this.mContext)) {
                flag = RESULT_NETWORK_ERROR;
            } else {
                if (callBack != null) {
                    result = callBack.doInBackground();

                    if (result == null) {
                        return RESULT_ERROR;
                    }
                    if (result instanceof ResultWrapper && ((ResultWrapper) result).getError_code() != null) {
                        return RESULT_ERROR;
                    }
                    //判断token失效
                    if (result instanceof ResultWrapper && "4".equals(((ResultWrapper) result).getState())) {
                        return TOKEN_FAIL;
                    }
                    // Any other non-null state except "0" is an error, apart from "10", which
                    // triggers a token refresh. A null state, or a result that is not a
                    // ResultWrapper, counts as success, whereas BaseRequestTask requires a
                    // ResultWrapper.
                    if (result instanceof ResultWrapper && ((ResultWrapper) result).getState() != null
                            && !((ResultWrapper) result).getState().equals("0")) {
                        if (((ResultWrapper) result).getState().equals("10")) {
                            try {
                                //刷新token逻辑判断
                                Type type = new TypeToken<ResultWrapper<UserInfo>>() {
                                }.getType();
                                // The TypeToken keeps the generic type, so Gson parses the refresh
                                // response's data as UserInfo.
                                ResultWrapper wrapper = ApiClient.refreshToken(type);
                                // The refresh counts only when it returns state "0" with data;
                                // otherwise the task ends as TOKEN_FAIL.
                                if ("0".equals(wrapper.getState()) && ((ResultWrapper) result).getError_code() == null
                                        && wrapper.getData() != null) {
                                    //更新默认账号里面的token
                                    AccountRemover accountRemover = new AccountRemover(mContext);
                                    // The session's current UserInfo gets the new access token,
                                    // refresh token and login time, and is then written to the
                                    // stored accounts.
                                    UserInfo userInfo = UserSession.getUserInfo();
                                    userInfo.setAccessToken(((UserInfo) wrapper.getData()).getAccessToken());
                                    userInfo.setRefreshToken(((UserInfo) wrapper.getData()).getRefreshToken());
                                    userInfo.setLastLoginTime(System.currentTimeMillis() + "");
                                    accountRemover.addAccount(userInfo);
                                    accountRemover.save();

                                    // The session is given a new UserInfo built from the updated
                                    // one before any retry.
                                    UserSession.setUserInfo(new UserInfo(userInfo, false));
                                    // When the failing request was the login call itself, the
                                    // refresh response becomes the result instead of running the
                                    // request again.
                                    if (UrlConfig.loginUrl.equals(((ResultWrapper) result).getLocalHostURL())) {
                                        result = wrapper;
                                        return RESULT_SUCCESS;
                                    }
                                    //刷新token后重新请求
                                    result = callBack.doInBackground();
                                    if ((result instanceof ResultWrapper)) {
                                        ResultWrapper retryWrapper = (ResultWrapper) result;
                                        if (retryWrapper.getError_code() != null) {
                                            return RESULT_ERROR;
                                        }
                                        if (retryWrapper.getState() != null && !retryWrapper.getState().equals("0")) {
                                            return RESULT_ERROR;
                                        }
                                    }
                                    return RESULT_SUCCESS;
                                }
                                // A refresh that fails, or throws, sends the user to log in again
                                // through TOKEN_FAIL.
                                return TOKEN_FAIL;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return TOKEN_FAIL;
                            }
                        }
                        return RESULT_ERROR;
                    }
                }
                // Reached with no callback, or with a result that passed every check.
                flag = RESULT_SUCCESS;
            }
        } catch (RequestException e) {
            e.printStackTrace();
            flag = RESULT_ERROR;
        }
        return flag;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        RequestManager.getInstance().add(this);
        if (callBack != null)
            callBack.onPreExecute();
    }


    /**
     * Unregisters the task, then handles the flag. Codes 1 to 3 work as in BaseRequestTask.
     * TOKEN_FAIL shows a toast, sets isNoAutoLogin to false, logs the account out and returns
     * early, so onResponse is not called for it.
     */
    protected void showResult(Integer flag) {
        super.onPostExecute(flag);
        RequestManager.getInstance().remove(this);

        try {
            String msg;
            int code;
            if (flag == RESULT_SUCCESS) {
                code = 1;
                msg = "";
            } else if (flag == RESULT_ERROR) {
                code = 2;
                msg = ReflectResource.getInstance(mContext).getString("evbenia_java_tip_load_fail");
                if (result != null && (result instanceof ResultWrapper)) {
                    msg = ((ResultWrapper) result).getErrcMsg();
                }
            } else if (flag == RESULT_NETWORK_ERROR) {
                code = 3;
                msg = ReflectResource.getInstance(mContext).getString("evbenia_java_tip_connect_fail");
            } else if (flag == TOKEN_FAIL) {
                // With no current HXGame context, the toast uses the application context;
                // otherwise it goes through ToastUtil with that context.
                if (HXGame.getContext() == null) {
                    Toast.makeText(HXGame.getApplicationContext(),
                            ReflectResource.getInstance(mContext).getString("evbenia_java_tip_token_fail"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtil.showToastShort(ReflectResource.getInstance(mContext).getString("evbenia_java_tip_token_fail"),
                            HXGame.getContext());
                }

                PreferenceUtil.getInstance(mContext).saveBooleanKey("isNoAutoLogin", false);
                HXGame.logoutAccount();
                return;
            } else {
                code = 0;
                msg = "";
            }
            if (!cancelled && callBack != null) {
                if (flag != TOKEN_FAIL)
                    callBack.onResponse(code, msg, result);
            }
        } catch (Exception e) {
            // If anything in the TOKEN_FAIL branch throws, the flag check keeps onResponse from
            // firing; other failures report RESULT_ERROR with a null result.
            if (!cancelled && callBack != null && flag != TOKEN_FAIL)
                callBack.onResponse(RESULT_ERROR, ReflectResource.getInstance(mContext).getString("evbenia_java_tip_load_fail"), null);
        } catch (Throwable e) {
            if (!cancelled && callBack != null && flag != TOKEN_FAIL)
                callBack.onResponse(RESULT_ERROR, ReflectResource.getInstance(mContext).getString("evbenia_java_tip_load_fail"), null);
        }

    }

    /**
     * AsyncTask calls onCancelled(Integer) instead of onPostExecute for a cancelled task, so this
     * is where the task is marked and removed from RequestManager.
     */
    @TargetApi(11)
    protected void handleCancelled(Integer result) {
        cancelled = true;
        RequestManager.getInstance().remove(this);
        super.onCancelled(result);
    }

    /**
     * The flag is set before cancel(true) so doInBackground and showResult see the cancellation.
     */
    public void onCancel() {
        cancelled = true;
        cancel(true);
    }

    @Override
    protected void onCancelled() {
        cancelled = true;
        super.onCancelled();
    }

    @TargetApi(11)
    @Override
    protected void onCancelled(Integer result) {
        handleCancelled(result);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showResult(result);
    }

}
