/*
 * Requests a verification code for a phone number and country code on a LoginTask, toasts the
 * outcome and reports 1 or 2 to the caller's callback. Each sendCode first cancels the previous
 * request. The number, country code and callback sit in fields that the background step and the
 * response read.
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
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.evbenia.layout.util.DeviceInfoUtil;
import com.evbenia.layout.util.ToastUtil;
import com.pudding.resloader.ReflectResource;

import java.lang.reflect.Type;

public class PhoneCodeSender extends BaseControl {

	private LoginTask mLoginTask;
	private String phoneStr;
	private String countryCodeStr;
	private ActionCallBack mActionCallBack;

	public PhoneCodeSender(Context context) {
		super(context);
	}

	/**
	 * @param 发送验证码到指定手机号
	 * @param phoneStr
	 * @param callBack
	 */
	public void sendCode(String phoneStr, String countryCodeStr,
			ActionCallBack callBack) {
		this.phoneStr = phoneStr;
		this.countryCodeStr = countryCodeStr;
		this.mActionCallBack = callBack;

		// The previous request is cancelled before mLoginTask is replaced, since after that it
		// could no longer be reached.
		cancelTask();
		mLoginTask = new LoginTask(mContext, new RequestCallBack() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground() throws RequestException {
				Type basetypeToken = new TypeToken<ResultWrapper<String>>() {
				}.getType();
				try {
					return ApiClient.sendPhoneCode(basetypeToken,
							PhoneCodeSender.this.phoneStr,
							PhoneCodeSender.this.countryCodeStr);
				} catch (Exception e) {
					// The cause is dropped; only a fixed English message is carried, not a
					// localized text.
					throw new RequestException("get phone code fail");
				}
			}

			@Override
			public void onResponse(int type, String info, Object data) {
				// Success toasts the localized sent text and passes no data. Failure shows the
				// server message or the localized send-fail text, then reports 2.
				if (type == 1) {
					ToastUtil.showToast(mContext, ReflectResource.getInstance(mContext).getString("evbenia_java_hint_sendcode_success"),Toast.LENGTH_SHORT);
					if (mActionCallBack != null) {
						mActionCallBack.onActionResult(1,
								null);
					}
				} else {
					if (TextUtils.isEmpty(info)) {
						ToastUtil.showToast(mContext, ReflectResource.getInstance(
								mContext).getString("evbenia_java_hint_sendcode_fail"),
								Toast.LENGTH_SHORT);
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
		// Runs on the thread pool from Honeycomb on, where plain execute would queue behind other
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
		// Only an unfinished task is cancelled; with no task yet, this does nothing.
		if (mLoginTask != null) {
			if (mLoginTask.getStatus() != AsyncTask.Status.FINISHED) {
				mLoginTask.onCancel();
			}
		}
	}
}
