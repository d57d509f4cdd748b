/*
 * Loads the current user's info on a LoginTask and passes it on. Three flags go to PointManager,
 * the offline reward URL goes to OfflineRewardManager, and the UserInfo goes to the callback with
 * type 1. Failures toast a message and report 2. Each fetch cancels any earlier one first, and the
 * callback is kept in a field that the response reads.
 */
package com.evbenia.layout.account;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.base.LoginTask;
import com.evbenia.layout.base.RequestException;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.evbenia.layout.manager.OfflineRewardManager;
import com.evbenia.layout.manager.PointManager;
import com.evbenia.layout.util.DeviceInfoUtil;
import com.evbenia.layout.util.ToastUtil;
import com.pudding.resloader.ReflectResource;

import java.lang.reflect.Type;

public class UserInfoLoader extends BaseControl {

	private LoginTask mLoginTask;
	private ActionCallBack mActionCallBack;

	public UserInfoLoader(Context context) {
		super(context);
	}

	/**
	 * @param 获取用户信息
	 * @param callBack
	 */
	public void fetchUserInfo(ActionCallBack callBack) {
		this.mActionCallBack = callBack;

		cancelTask();
		mLoginTask = new LoginTask(mContext, new RequestCallBack() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground() throws RequestException {
				Type basetypeToken = new TypeToken<ResultWrapper<UserInfo>>() {
				}.getType();
				try {
					return ApiClient.getUserInfo(basetypeToken);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception is printed and then becomes a RequestException with the
					// localized load-fail text.
					throw new RequestException(ReflectResource.getInstance(
							mContext).getString("evbenia_java_tip_load_fail"));
				}
			}

			@Override
			public void onResponse(int type, String info, Object data) {
				if (type == 1) {
					ResultWrapper result = (ResultWrapper<UserInfo>) data;
					// Each flag is true only when its string is exactly "1". For example, hasGift
					// "1", hasActivity "0" and hasMessage "true" give true, false and false.
					if (result.getData() != null) {
						PointManager.getInstance().updateAll(
								((UserInfo) result.getData()).getHasGift()
										.equals("1"),
								((UserInfo) result.getData()).getHasActivity()
										.equals("1"),
								((UserInfo) result.getData()).getHasMessage()
										.equals("1"));
						OfflineRewardManager.getInstance()
								.setOfflineRewardUrl(
										((UserInfo) result.getData())
												.getOfflineRewardUrl());
					}
					// The callback gets 1 even when the data is null, and passes that null along.
					if (mActionCallBack != null) {
						mActionCallBack.onActionResult(1,
								result.getData());
					}
				} else {
					// A blank server message is replaced by the localized load-fail text.
					if (TextUtils.isEmpty(info)) {
						ToastUtil.showToast(mContext, ReflectResource
								.getInstance(mContext).getString(
										"evbenia_java_tip_load_fail"), Toast.LENGTH_SHORT);
					} else {
						ToastUtil.showToast(mContext, info,Toast.LENGTH_SHORT);
					}
					if (mActionCallBack != null) {
						mActionCallBack.onActionResult(2,
								null);
					}
				}
			}
		});
		// From Honeycomb on, the thread-pool executor keeps this request from queuing behind other
		// tasks.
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
		// Cancels only while the task is unfinished.
		if (mLoginTask != null) {
			if (mLoginTask.getStatus() != AsyncTask.Status.FINISHED) {
				mLoginTask.onCancel();
			}
		}
	}
}
