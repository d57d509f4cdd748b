/*
 * Loads the vouchers available for a game on a LoginTask and reports them to the callback. A
 * wrapper state of "0" passes the voucher list with type 1. Any other state, or a null wrapper,
 * still reports 1 but with null data, so a 1 with null means no list was given. Request failures
 * report 2 with the message.
 */
package com.evbenia.layout.account;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.base.LoginTask;
import com.evbenia.layout.base.RequestException;
import com.evbenia.layout.bean.PayVoucher;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.evbenia.layout.util.DeviceInfoUtil;
import com.pudding.resloader.ReflectResource;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 代金券
 */
public class VoucherLoader extends BaseControl {

	private LoginTask mLoginTask;
	private ActionCallBack mActionCallBack;

	public VoucherLoader(Context context) {
		super(context);
	}

	/**
	 * @param 获取可用代金卷
	 * @param callBack
	 */
	public void fetchVouchers(final String gameId, String gameCode,
			ActionCallBack callBack) {
		this.mActionCallBack = callBack;

		// Cancels any earlier unfinished request before the field is replaced.
		cancelTask();
		mLoginTask = new LoginTask(mContext, new RequestCallBack() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground() throws RequestException {
				Type basetypeToken = new TypeToken<ResultWrapper<ArrayList<PayVoucher>>>() {
				}.getType();
				try {
					return ApiClient.getVouchers(basetypeToken, gameId);
				} catch (Exception e) {
					// The cause is dropped; only the localized voucher-fail text is carried.
					throw new RequestException(ReflectResource.getInstance(
							mContext).getString("evbenia_java_control_getvoucher_fail"));
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(int type, String info, Object data) {
				if (type == 1) {
					ResultWrapper result = (ResultWrapper<ArrayList<PayVoucher>>) data;
					if (result != null) {
						// State "0" is the only one whose data is passed on; for example, state
						// "1" reports 1 with null.
						if (result.getState().equals("0")) {
							// 加载到的数据
							if (mActionCallBack != null) {
								mActionCallBack.onActionResult(
										1, result.getData());
							} else {
								if (((ArrayList<PayVoucher>) result.getData())
										.size() < 1) {
								}
							}
						} else {

							if (mActionCallBack != null) {
								mActionCallBack.onActionResult(
										1, null);
							}

						}
					} else {
						if (mActionCallBack != null) {
							mActionCallBack
									.onActionResult(1, null);
						}
					}
				} else {
					// Failure passes the message as data as it is, with no toast and no default
					// text substituted.
					if (mActionCallBack != null) {
						mActionCallBack.onActionResult(2,
								info);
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
