/*
 * Posts a reply to an FAQ item on a background RequestTask and reports the outcome to an
 * ActionCallBack. Each replyFaq call cancels an unfinished earlier task and overwrites the stored
 * callback. Responses read that field when they arrive, so a late response reaches the newest
 * caller's callback.
 */
package com.evbenia.layout.account;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.base.RequestException;
import com.evbenia.layout.base.RequestTask;
import com.evbenia.layout.bean.FaqInfoList;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.util.DeviceInfoUtil;
import com.pudding.resloader.ReflectResource;

import java.lang.reflect.Type;

public class FaqReplyTask extends BaseControl {
	private RequestTask task;
	private ActionCallBack callback;
	
	public FaqReplyTask(Context context) {
		super(context);
	}
	
	public void replyFaq(final String id, final String content,ActionCallBack callback){
		this.callback = callback;
		cancelTask();
		task = new RequestTask(mContext, new RequestCallBack() {
			
			@Override
			public void onResponse(int errCode, String errMsg, Object data) {
				// Only errCode 1 is success, reported as 1 with no data; every other code is
				// reported as 2 with errMsg.
				if(errCode == 1){
					if(FaqReplyTask.this.callback != null) {
						 FaqReplyTask.this.callback.onActionResult(1, null);
					 }
				}else{
					 if(FaqReplyTask.this.callback != null) {
						 FaqReplyTask.this.callback.onActionResult(2, errMsg);
					 }
				}
			}
			
			@Override
			public void onPreExecute() {
			
			}
			
			@Override
			public Object doInBackground() throws RequestException {
				try {
					Type type = new TypeToken<ResultWrapper<FaqInfoList>>(){}.getType();
					return ApiClient.requestFaqReply(type, id, content);
				} catch (Exception e1) {
					// Any exception, network or parsing, is replaced by a RequestException
					// carrying the localized reply-failed string.
					throw new RequestException(ReflectResource.getInstance(mContext).getString("evbenia_java_control_feedback_reply_fail"));
				}
			}
		});
		
		// From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread pool lets
		// this request run alongside other tasks.
		if(DeviceInfoUtil.isHoneycombOrLater()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	
	public void cancelTask() {
		// onCancel is called only on a task that has not finished.
		if(task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.onCancel();
		}
	}
}
