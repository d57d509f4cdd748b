/*
 * Fetches the server time on a LoginTask. It hands the decoded ServerTimeInfo to the callback with
 * type 1, or a message with type 2. The callback is captured by the request rather than stored in
 * a field, and each call cancels any earlier request first.
 */
package com.evbenia.layout.account;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.base.LoginTask;
import com.evbenia.layout.base.RequestException;
import com.evbenia.layout.bean.ServerTimeInfo;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.evbenia.layout.util.DeviceInfoUtil;
import com.pudding.resloader.ReflectResource;

import java.lang.reflect.Type;

public class ServerTimeLoader extends BaseControl {

	private LoginTask mLoginTask;

	public ServerTimeLoader(Context context) {
		super(context);
	}

	/**
	 * @param 获取服务器时间
	 * @param callBack
	 */
	public void fetchServerTime(final ActionCallBack callBack) {

		// Cancels any unfinished earlier fetch before the field points at the new task.
		cancelTask();
		mLoginTask = new LoginTask(mContext, new RequestCallBack() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground() throws RequestException {
				Type serverTimeResultType = new TypeToken<ResultWrapper<ServerTimeInfo>>() {
				}.getType();
				try {
					return ApiClient.getServerTime(serverTimeResultType);
				} catch (Exception e) {
					e.printStackTrace();
					// Failures become a RequestException with the localized fetch-fail text; the
					// original is printed first.
					throw new RequestException(ReflectResource.getInstance(
							mContext).getString("evbenia_java_control_getServerTime_fail"));
				}
			}

			@Override
			public void onResponse(int type, String info, Object data) {
				// On success the callback gets only the unwrapped data, not the ResultWrapper.
				if (type == 1) {
					ResultWrapper resultWrapper = (ResultWrapper<ServerTimeInfo>) data;
					callBack.onActionResult(1,
							resultWrapper.getData());
				} else {
					// No toast is shown here. A blank message is replaced with the localized text
					// and passed to the callback as data with type 2.
					if (TextUtils.isEmpty(info)) {
						info = ReflectResource.getInstance(mContext).getString(
								"evbenia_java_control_getServerTime_fail");
					}
					if (callBack != null) {
						callBack.onActionResult(2, info);
					}
				}
			}
		});
		if (DeviceInfoUtil.isHoneycombOrLater()) {
			mLoginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mLoginTask.execute();
		}
	}

	/**
	 * 停止请求
	 */
	public void cancelTask() {
		// Cancels only a task that has not finished.
		if (mLoginTask != null) {
			if (mLoginTask.getStatus() != AsyncTask.Status.FINISHED) {
				mLoginTask.onCancel();
			}
		}
	}
}
