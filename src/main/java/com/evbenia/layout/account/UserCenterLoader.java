/*
 * Each public method wraps one ApiClient call in an ApiCall lambda and passes it to request, which
 * holds the only task. request cancels the running task, builds a LoginTask around the lambda and
 * starts it, on the thread pool where the platform allows. doInBackground returns the
 * ResultWrapper unchanged. onResponse unwraps getData for code 1, and for every other code it
 * substitutes the load-fail text when the message is empty. Callers cast the data to the type
 * named in each method's comment.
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
import com.evbenia.layout.bean.FaqInfoList;
import com.evbenia.layout.bean.GameGift;
import com.evbenia.layout.bean.MessageInfoBean;
import com.evbenia.layout.bean.PayRecord;
import com.evbenia.layout.bean.RecordInfo;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.evbenia.layout.util.DeviceInfoUtil;
import com.evbenia.layout.util.ToastUtil;
import com.pudding.resloader.ReflectResource;

import java.util.ArrayList;

/**
 * The user-center data requests: gifts, messages, recharge records, FAQ, one feedback record and
 * the password change. Each runs through LoginTask (token refresh). The callback gets 1 with the
 * reply's data, or 2 with the server message after that message has been toasted. One request
 * runs per instance: a new one cancels the one before.
 */
public class UserCenterLoader extends BaseControl {

	/**
	 * The one task in flight, shared by all fetch methods: starting a gift fetch cancels an
	 * unfinished message fetch on the same instance.
	 */
	private LoginTask mLoginTask;

	/**
	 * Lets each method pass its call as a lambda that may throw; request turns any throw into a
	 * RequestException.
	 */
	private interface ApiCall {
		ResultWrapper<?> run() throws Exception;
	}

	public UserCenterLoader(Context context) {
		super(context);
	}

	/** data: ArrayList of GameGift */
	public void fetchGiftList(ActionCallBack callBack) {
		// The anonymous TypeToken subclass captures the full generic type, so the parser is asked
		// for ArrayList<GameGift> rather than a raw list.
		request(callBack, () -> ApiClient.getGiftList(new TypeToken<ResultWrapper<ArrayList<GameGift>>>() {
		}.getType()));
	}

	/** data: the GameGift with its key */
	public void getGift(final String giftId, ActionCallBack callBack) {
		request(callBack, () -> ApiClient.getGift(new TypeToken<ResultWrapper<GameGift>>() {
		}.getType(), giftId));
	}

	/** data: ArrayList of GameGift */
	public void fetchMyGifts(ActionCallBack callBack) {
		request(callBack, () -> ApiClient.getMyGifts(new TypeToken<ResultWrapper<ArrayList<GameGift>>>() {
		}.getType()));
	}

	/** data: ArrayList of MessageInfoBean */
	public void fetchMessageList(ActionCallBack callBack) {
		request(callBack, () -> ApiClient.getMessageList(new TypeToken<ResultWrapper<ArrayList<MessageInfoBean>>>() {
		}.getType()));
	}

	/** data: the MessageInfoBean; the server marks it read */
	public void fetchMessage(final String messageId, ActionCallBack callBack) {
		request(callBack, () -> ApiClient.getMessage(new TypeToken<ResultWrapper<MessageInfoBean>>() {
		}.getType(), messageId));
	}

	public void readAllMessages(ActionCallBack callBack) {
		request(callBack, () -> ApiClient.readAllMessages(new TypeToken<ResultWrapper<Object>>() {
		}.getType()));
	}

	/** data: ArrayList of PayRecord, page 1 first */
	public void fetchRechargeRecords(final int page, ActionCallBack callBack) {
		// The int page is sent as its decimal text, so page 2 goes out as "2".
		request(callBack, () -> ApiClient.getRechargeRecords(new TypeToken<ResultWrapper<ArrayList<PayRecord>>>() {
		}.getType(), String.valueOf(page)));
	}

	/** data: FaqInfoList of one category ("1", "2" or "3") */
	public void fetchFaqList(final String queryType, ActionCallBack callBack) {
		request(callBack, () -> ApiClient.getFaqList(new TypeToken<ResultWrapper<FaqInfoList>>() {
		}.getType(), queryType));
	}

	/** data: the RecordInfo with its answers and pictures */
	public void fetchFeedback(final String feedbackId, ActionCallBack callBack) {
		request(callBack, () -> ApiClient.getFeedback(new TypeToken<ResultWrapper<RecordInfo>>() {
		}.getType(), feedbackId));
	}

	public void updatePassword(final String oldPassword, final String newPassword, ActionCallBack callBack) {
		// The data type is Object because ChangePasswordFragment reads only the result code of
		// this call.
		request(callBack, () -> ApiClient.updatePassword(new TypeToken<ResultWrapper<Object>>() {
		}.getType(), oldPassword, newPassword));
	}

	private void request(final ActionCallBack callBack, final ApiCall call) {
		// Stops any running request before the field is replaced.
		cancelTask();
		mLoginTask = new LoginTask(mContext, new RequestCallBack() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground() throws RequestException {
				try {
					return call.run();
				} catch (Exception e) {
					// The stack trace goes to the log, and the exception carries only the
					// localized load-fail text.
					e.printStackTrace();
					throw new RequestException(ReflectResource.getInstance(mContext).getString("evbenia_java_tip_load_fail"));
				}
			}

			@Override
			public void onResponse(int type, String info, Object data) {
				// Code 1 hands over the unwrapped data; the cast holds because doInBackground
				// returns the ResultWrapper from call.run.
				if (type == 1) {
					if (callBack != null) {
						callBack.onActionResult(1, ((ResultWrapper<?>) data).getData());
					}
				} else {
					// An empty or null message is replaced by the load-fail text, so both the
					// toast and the callback get readable text.
					if (TextUtils.isEmpty(info)) {
						info = ReflectResource.getInstance(mContext).getString("evbenia_java_tip_load_fail");
					}
					ToastUtil.showToast(mContext, info, Toast.LENGTH_SHORT);
					if (callBack != null) {
						callBack.onActionResult(2, info);
					}
				}
			}
		});
		// executeOnExecutor does not exist before Honeycomb, so older versions fall back to
		// execute.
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
		// There is nothing to stop before the first request, or once the request has finished.
		if (mLoginTask != null) {
			if (mLoginTask.getStatus() != AsyncTask.Status.FINISHED) {
				mLoginTask.onCancel();
			}
		}
	}
}
