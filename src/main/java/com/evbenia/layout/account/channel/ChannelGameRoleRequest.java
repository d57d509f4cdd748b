/*
 * Posts the role fields through ApiClient.getRole in a RequestTask rather than a LoginTask, and
 * reports only the code and message. The task is started and not kept: there is no field and no
 * cancel, so the request runs to its end even if the caller goes away.
 */
package com.evbenia.layout.account.channel;

import android.content.Context;
import android.os.AsyncTask;

import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.base.RequestException;
import com.evbenia.layout.base.RequestTask;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.google.gson.reflect.TypeToken;

/**
 * Reports the game role of the deep-login user to the channel's aggregate platform. The callback,
 * when given, gets 1, or 2 with the message.
 */
public class ChannelGameRoleRequest extends BaseControl {

    public ChannelGameRoleRequest(Context context) {
        super(context);
    }

    public void submit(final String userName, final String moneyNum, final String roleLevel, final String serverId,
                       final String serverName, final ActionCallBack callBack) {
        new RequestTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() throws RequestException {
                try {
                    return ApiClient.getRole(new TypeToken<ResultWrapper<String>>() {
                    }.getType(), userName, moneyNum, roleLevel, serverId, serverName);
                } catch (Exception e) {
                    // Every exception from the call becomes the same RequestException text.
                    throw new RequestException("submit channel role fail");
                }
            }

            @Override
            public void onResponse(int code, String msg, Object data) {
                // With a null callback the request is still sent and its result is dropped.
                if (callBack != null) {
                    // Code 1 maps to 1, and 0 or any other code maps to 2 with the message, which
                    // is not toasted.
                    callBack.onActionResult(code == 1 ? 1 : 2, msg);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
