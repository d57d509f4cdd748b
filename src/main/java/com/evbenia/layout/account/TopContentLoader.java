/*
 * Fetches the scrolling top message and, while HXGame reports a logged-in user, shows it as a
 * marquee through FloatWindowManager. Success never reaches the callback; the callback is called
 * only with 2 on failure. Each fetch cancels the previous one first.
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
import com.evbenia.layout.bean.TopContentInfo;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.evbenia.layout.main.HXGame;
import com.evbenia.layout.manager.FloatWindowManager;
import com.evbenia.layout.util.DeviceInfoUtil;
import com.pudding.resloader.ReflectResource;

import java.lang.reflect.Type;

public class TopContentLoader extends BaseControl {

	private LoginTask mLoginTask;
	private ActionCallBack mActionCallBack;

	public TopContentLoader(Context context) {
		super(context);
	}

	/**
	 * @param 获取滚动消息
	 * @param callBack
	 */
	public void fetchTopContent(ActionCallBack callBack) {
		// Stored in a field that the response reads; a later call replaces it.
		this.mActionCallBack = callBack;

		cancelTask();
		mLoginTask = new LoginTask(mContext, new RequestCallBack() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground() throws RequestException {
				Type topContentResultType = new TypeToken<ResultWrapper<TopContentInfo>>() {
				}.getType();
				try {
					return ApiClient.getTopContent(topContentResultType);
				} catch (Exception e) {
					// The cause is discarded; only the localized message-fail text is carried.
					throw new RequestException(ReflectResource.getInstance(
							mContext).getString("evbenia_java_control_getmsg_fail"));
				}
			}

			@Override
			public void onResponse(int type, String info, Object data) {
				// A response that arrives while HXGame.isLogin() is false is dropped entirely,
				// failures included, so the callback is not called.
				if (HXGame.isLogin()) {
					if (type == 1) {
						ResultWrapper topContentResult = (ResultWrapper<TopContentInfo>) data;
						// The marquee appears only when data is present and its top content is
						// non-empty; an empty string shows nothing and reports nothing.
						if (topContentResult.getData() != null
								&& !TextUtils
										.isEmpty(((TopContentInfo) topContentResult
												.getData()).getTopContent())) {
							FloatWindowManager.getInstance().showMarquee(mContext,
									(TopContentInfo) topContentResult.getData());
						}
					} else {
						if (mActionCallBack != null) {
							mActionCallBack
									.onActionResult(2, null);
						}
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
		// Only an unfinished task is cancelled.
		if (mLoginTask != null) {
			if (mLoginTask.getStatus() != AsyncTask.Status.FINISHED) {
				mLoginTask.onCancel();
			}
		}
	}
}
