/*
 * Runs a RequestCallBack's work off the main thread and turns the outcome into a status code
 * passed back through onResponse. onPreExecute registers the task with RequestManager and calls
 * the callback's onPreExecute. doInBackground checks for cancellation and network access, calls
 * callBack.doInBackground and classifies the returned object. onPostExecute hands the flag to
 * showResult, which unregisters the task and maps the flag to a code and message. Subclasses
 * supply the state a ResultWrapper must carry to count as success, and the cancelled flag keeps
 * onResponse from firing.
 */
package com.evbenia.layout.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;

import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.evbenia.layout.manager.RequestManager;
import com.evbenia.layout.util.InputValidator;
import com.pudding.resloader.ReflectResource;

/**
 * @ClassName: BaseRequestTask
 * @Description: 请求Task的基类
 */
public abstract class BaseRequestTask extends AsyncTask<Void, Void, Integer> {

	/**
	 * Written on the worker thread in doInBackground and read on the main thread in showResult.
	 */
	private Object result;
	private RequestCallBack callBack;
	private boolean cancelled = false;
	private Context mContext;

	/**
	 * The state a ResultWrapper must carry to count as success; a wrapper whose state is null is
	 * not checked against it.
	 */
	public abstract String getExpectedState();

	public BaseRequestTask(Context context, RequestCallBack callBack) {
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

	@Override
	protected Integer doInBackground(Void... paramsIn) {
        // Starts as success, so a null callBack skips the request and still reports code 1 with a
        // null result.
        Integer flag = RESULT_SUCCESS;
		try {
			if (cancelled) {
                flag = RESULT_NETWORK_ERROR;
			} else {
				if (!InputValidator.isNetworkAvailable(this.mContext)) {
					flag = RESULT_NETWORK_ERROR;
				} else {
					// The result is an error when it is not a ResultWrapper, when it carries an
					// error code, or when its non-null state differs from getExpectedState(). For
					// example, with "0" expected, state "3" gives RESULT_ERROR and a null state
					// gives success.
					boolean isError = false;
					if (callBack != null) {
						result = callBack.doInBackground();
						if (result == null) {
                            flag = RESULT_ERROR;
                        } else {
							if (!(result instanceof ResultWrapper)) {
								isError = true;
							}
							if ((result instanceof ResultWrapper)) {
								ResultWrapper rWrapper = (ResultWrapper) result;
								if (rWrapper.getError_code() != null) {
									isError = true;
								}
							}
							if ((result instanceof ResultWrapper)) {
								ResultWrapper rWrapper = (ResultWrapper) result;
								if (rWrapper.getState() != null&&!rWrapper.getState().equals(getExpectedState())) {
									isError = true;
								}
							}
							if (isError) {
                                flag = RESULT_ERROR;
                            }
						}
					}
				}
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
	 * Unregisters the task, then maps the flag to onResponse arguments: 1 with an empty message; 2
	 * with the wrapper's errcMsg or the load-fail string; 3 with the connect-fail string; 0
	 * otherwise.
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
                // A ResultWrapper result supplies its own message in place of the generic
                // load-fail text.
                if (result != null && (result instanceof ResultWrapper)) {
                    msg = ((ResultWrapper) result).getErrcMsg();
                }
            } else if (flag == RESULT_NETWORK_ERROR) {
                code = 3;
                msg = ReflectResource.getInstance(mContext).getString("evbenia_java_tip_connect_fail");
            } else {
                code = 0;
                msg = "";
            }
			// Once the task is cancelled, the caller is not notified.
			if (!cancelled && callBack != null) {
                callBack.onResponse(code, msg, result);
            }
		} catch (Exception e) {
			// Any failure while building the message, such as a resource lookup error, still
			// reports RESULT_ERROR with a null result.
			if (!cancelled && callBack != null)
				callBack.onResponse(RESULT_ERROR, ReflectResource.getInstance(mContext).getString("evbenia_java_tip_load_fail"), null);
		} catch (Throwable e) {
			if (!cancelled && callBack != null)
				callBack.onResponse(RESULT_ERROR, ReflectResource.getInstance(mContext).getString("evbenia_java_tip_load_fail"), null);
		}

	}

	/**
	 * AsyncTask routes a cancelled task here instead of onPostExecute. This is where a cancelled
	 * task is marked and removed from RequestManager.
	 */
	@TargetApi(11)
	protected void handleCancelled(Integer result) {
		cancelled = true;
		RequestManager.getInstance().remove(this);
		super.onCancelled(result);
	}

	/**
	 * The flag is set before cancel(true) so doInBackground and showResult both see the task as
	 * cancelled.
	 */
	public void onCancel() {
		cancelled = true;
		cancel(true);
	}

	/**
	 * Reached from handleCancelled through super.onCancelled(result), whose default calls this
	 * no-argument form; it only keeps the flag set.
	 */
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
