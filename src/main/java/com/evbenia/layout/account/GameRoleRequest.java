/*
 * Sends the game role, level, server and money values for a user in a LoginTask on the thread
 * pool. A new task is built on every call and no reference is kept, so overlapping submissions all
 * run and none can be cancelled. The callback may be null.
 */
package com.evbenia.layout.account;

import android.content.Context;
import android.os.AsyncTask;

import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.base.LoginTask;
import com.evbenia.layout.base.RequestException;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.google.gson.reflect.TypeToken;

/**
 * Reports the game role of the platform user. The callback, when given, gets 1, or 2 with the
 * message.
 */
public class GameRoleRequest extends BaseControl {

    public GameRoleRequest(Context context) {
        super(context);
    }

    public void submit(final String userName, final String roleName, final String roleLevel, final String serverId,
                       final String serverName, final String moneyNum, final ActionCallBack callBack) {
        new LoginTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() throws RequestException {
                try {
                    // The six strings are passed unchanged, in this order, to
                    // ApiClient.insertGameInfo.
                    return ApiClient.insertGameInfo(new TypeToken<ResultWrapper<String>>() {
                    }.getType(), userName, roleName, roleLevel, serverId, serverName, moneyNum);
                } catch (Exception e) {
                    // The cause is dropped; only this fixed message remains.
                    throw new RequestException("submit role fail");
                }
            }

            @Override
            public void onResponse(int code, String msg, Object data) {
                if (callBack != null) {
                    // Code 1 gives 1 and any other code gives 2, always with the server message.
                    callBack.onActionResult(code == 1 ? 1 : 2, msg);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
