/*
 * Signs a user in through two stages: login picks a password, third-party or token request by type
 * and runs it on a LoginTask, and a successful result starts a DeepLoginTask whose outcome arrives
 * in deepLoginCallback. The request arguments are kept in fields because both anonymous callbacks
 * read them after login returns, so a new login overwrites what a pending one will see.
 * cancelLogin stops both stages. On success the account is saved and the session is filled; one
 * second later dialogs close and login either finishes or shows a phone-binding dialog.
 */
package com.evbenia.layout.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.evbenia.layout.account.login.DeepLoginTask;
import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.base.LoginTask;
import com.evbenia.layout.base.RequestException;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.bean.response.DeepLoginResponse;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.evbenia.layout.data.AccountRemover;
import com.evbenia.layout.data.KeyStore;
import com.evbenia.layout.session.UserSession;
import com.evbenia.layout.manager.ActivityManager2;
import com.evbenia.layout.manager.CallBackManager;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.manager.FloatWindowManager;
import com.evbenia.layout.util.DeviceInfoUtil;
import com.evbenia.layout.util.PreferenceUtil;
import com.evbenia.layout.util.ToastUtil;
import com.evbenia.layout.util.WebSettingsUtil;
import com.pudding.resloader.ReflectResource;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

public class LoginController extends BaseControl {

	private LoginTask task;
	private ActionCallBack callback;
	private int loginType;
	private String userName;
	private String password;
	private String countryCode;
	private String thirdPartyId;
	private String extraId;
	private String accessToken;
	private String refreshToken;
	private UserInfo userInfo;
	private DeepLoginTask deepLoginTask;
	/**
	 * Copied from preferences on each successful deep login and read again by the delayed handler;
	 * a value of 1 makes the rest of login depend on the account having a bound phone.
	 */
	private int mustBindPhone; // 1 表示必须绑定手机号

	public LoginController(Context context) {
		super(context);
	}

	public void login(final int type, String userName, String password,
			String thirdPartyId, String extraId, String accessToken,
			String refreshToken, String countryCode, ActionCallBack callback) {
		this.callback = callback;
		this.userName = userName;
		this.password = password;
		this.thirdPartyId = thirdPartyId;
		this.extraId = extraId;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.loginType = type;
		this.countryCode = countryCode;
		// Cleared so deepLoginCallback, which requires a non-null userInfo, cannot take its
		// success branch until this request's response has set it again.
		this.userInfo = null;

		// Stops any earlier request and deep login before the task field is replaced by the new
		// one.
		cancelLogin();
		task = new LoginTask(mContext, new RequestCallBack() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground() throws RequestException {
				Type basetypeToken = new TypeToken<ResultWrapper<UserInfo>>() {
				}.getType();
				try {
					// Type 1 calls passwordLogin with the country code and type 2 calls
					// thirdPartyLogin. Every other value, including the 4 used by loginByToken,
					// calls tokenLogin. All three decode into ResultWrapper<UserInfo>.
					return type == 1 ? ApiClient.passwordLogin(basetypeToken,
							LoginController.this.userName, LoginController.this.password, countryCode) : type == 2 ? ApiClient.thirdPartyLogin(
							basetypeToken, LoginController.this.userName, LoginController.this.thirdPartyId) : ApiClient.tokenLogin(
							basetypeToken, LoginController.this.accessToken, LoginController.this.refreshToken, LoginController.this.userName);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure is rethrown as RequestException carrying the localized
					// login-fail text; the original exception is only printed.
					throw new RequestException(ReflectResource.getInstance(
							mContext).getString(
							"evbenia_java_control_login_fail"));
				}
			}

			@Override
			public void onResponse(int code, String info, Object data) {
				// Only code 1 is read as a result. Its UserInfo name and token, plus the device
				// id, start the second stage, whose outcome goes to deepLoginCallback rather than
				// straight to the caller.
				if (code == 1) {
					ResultWrapper result = (ResultWrapper<UserInfo>) data;
					userInfo = (UserInfo) result.getData();
					deepLoginTask = new DeepLoginTask(mContext);
					deepLoginTask.deepLogin(
							userInfo.getUserName(), userInfo.getToken(),
							DeviceInfoUtil.getDeviceId(mContext),
							deepLoginCallback);
				} else {
					// On failure the caller hears 2 with no data, and the global login callback,
					// if one is registered, gets onLoginFail. A blank server message falls back to
					// the localized text.
					DialogManager.getInstance().onLoginFail();
					if (TextUtils.isEmpty(info)) {
						ToastUtil.showToast(mContext, ReflectResource
								.getInstance(mContext).getString(
										"evbenia_java_control_login_fail"), Toast.LENGTH_SHORT);
					} else {
						ToastUtil.showToast(mContext, info,Toast.LENGTH_SHORT);
					}
					if (LoginController.this.callback != null) {
						LoginController.this.callback.onActionResult(
								2, null);
					}
					if (CallBackManager.getInstance().getLoginCallBack() != null) {
						CallBackManager.getInstance().getLoginCallBack().onLoginFail();
					}
				}
			}
		});
		// From Honeycomb on, plain execute runs tasks one at a time, so the thread-pool executor
		// is used to let this request run alongside others.
		if (DeviceInfoUtil.isHoneycombOrLater()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	public void loginByAccount(final String userName,
			final String thirdPartyId, ActionCallBack callback) {
		login(2, userName, null, thirdPartyId, null, null, null, null, callback);
	}

	public void loginByPhone(final String userName, final String password,
			final String countryCode, ActionCallBack callback) {
		login(1, userName, password, null, null, null, null, countryCode,
				callback);
	}

	/*
	 * @param accessToken 授权码
	 * 
	 * @param refreshToken 刷新码
	 * 
	 * @param userName 用户名
	 */
	public void loginByToken(final String accessToken,
			final String refreshToken, final String userName,
			ActionCallBack callback) {

		login(4, userName, null, null, null, accessToken, refreshToken, null,
				callback);
	}

	/**
	 * Receives the second-stage result. Type 1 with a first-stage UserInfo present is success; any
	 * other case treats data as a String message.
	 */
	private ActionCallBack deepLoginCallback = new ActionCallBack() {
		@Override
		public void onActionResult(int type, Object data) {
			if (type == 1 && userInfo != null) {
				DeepLoginResponse response = (DeepLoginResponse) data;
				AccountRemover remover = new AccountRemover(mContext);
				// Stored copy built from the server's UserInfo; which credentials it keeps depends
				// on how the user logged in.
				UserInfo userNode = new UserInfo(userInfo, false);

				userNode.setLoginType(loginType);
				// Password logins keep account, password and country code. Third-party logins keep
				// only the account. Any other type is stored as 4, with the server's user name as
				// the account, so a login called with type 3 is saved exactly like a token login.
				if (loginType == 1) {
					userNode.setAccount(userName);
					userNode.setPassword(password);
					userNode.setCountryCode(countryCode);
				} else if (loginType == 2) {
					userNode.setAccount(userName);
				} else {
					userNode.setLoginType(4);
					userNode.setAccount(userNode.getUserName());
				}

				// The last-login time is the current epoch milliseconds as a string, and the
				// account list is saved before the rest of the flow runs.
				userNode.setLastLoginTime(System.currentTimeMillis() + "");
				remover.addAccount(userNode);
				remover.save();

				// 账号与上次保存的不同时重置
				String lastAccount = KeyStore.getInstance(mContext).loadKey(
						KeyStore.LAST_ACCOUNT_KEY);
				if (!userNode.getAccount().equals(lastAccount)) {
					WebSettingsUtil.clearWebViewCache(mContext, null);
				}
				// Saved only after the comparison above, so the next login compares against this
				// account.
				KeyStore.getInstance(mContext).saveKey(
						KeyStore.LAST_ACCOUNT_KEY, userNode.getAccount());

				// The caller receives the server's UserInfo, not the stored copy, and gets it
				// before the session is filled.
				if (callback != null) {
					callback.onActionResult(1, userInfo);
				}
				UserSession.setUserInfo(new UserInfo(
						userNode, false));
				// The alternate session user is built from the deep-login response's name and
				// token rather than from the first-stage UserInfo.
				UserSession.setAltUserInfo(new UserInfo(response
						.getUsername(), response.getToken()));

				// 登录成功后记录是否需要绑定手机号
				mustBindPhone = PreferenceUtil.getInstance(
						mContext).loadIntKey("is_must_version_phone_num", 1);

				// With the flag at 1, the float button, onLogin and the isNoAutoLogin flag happen
				// only when the bound phone is non-blank. For example, a phone of two spaces
				// counts as unbound, and none of them happen.
				if (mustBindPhone == 1) {
					if (userNode.getBindingPhone() != null
							&& userNode.getBindingPhone().trim().length() > 0) {
						// 展示相关悬浮窗
						FloatWindowManager.getInstance().showFloatButton(mContext);
						ActivityManager2.getInstance().onLogin(
								mContext);
						PreferenceUtil.getInstance(mContext)
								.saveBooleanKey("isNoAutoLogin", true);
					}
				} else {
					// 展示相关悬浮窗
					FloatWindowManager.getInstance().showFloatButton(mContext);
					ActivityManager2.getInstance().onLogin(
							mContext);
					PreferenceUtil.getInstance(mContext).saveBooleanKey(
							"isNoAutoLogin", true);
				}

				// Created here so handleMessage runs on this thread's looper rather than on the
				// Timer's thread. It repeats the phone check to choose between finishing login and
				// showing the bind-phone dialog, then reports the deep-login name and token to the
				// global callback.
				@SuppressLint("HandlerLeak")
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);

						if (mustBindPhone == 1) {
							if (userNode.getBindingPhone() != null
									&& userNode.getBindingPhone().trim()
											.length() > 0) {
								DialogManager.getInstance()
										.dismissDialogs();
								ActivityManager2
										.getInstance()
										.finishLogin(
												mContext);
							} else {
								DialogManager.getInstance()
										.dismissDialogs();
								DialogManager.getInstance()
										.showBindPhone(mContext);
							}
						} else {
							DialogManager.getInstance().dismissDialogs();
							ActivityManager2.getInstance().finishLogin(
									mContext);
						}

						if (CallBackManager.getInstance().getLoginCallBack() != null) {
							UserInfo uInfo = new UserInfo(
									response.getUsername(), response
											.getToken());
							CallBackManager.getInstance().getLoginCallBack()
									.onLoginSuccess(uInfo);
						}

					}
				};

				// Fires once after 1000 ms and then cancels the Timer so its thread ends.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(1);
						timer.cancel();
					}
				}, 1000);

			} else {
				// A blank message falls back to the localized login-fail text. Unlike the
				// first-stage failure, DialogManager.onLoginFail is not called here.
				String info = (String) data;
				if (TextUtils.isEmpty(info)) {
					ToastUtil
							.showToast(
									mContext,
									ReflectResource
											.getInstance(mContext)
											.getString(
													"evbenia_java_control_login_fail"),
									Toast.LENGTH_SHORT);
				} else {
					ToastUtil.showToast(mContext, info,Toast.LENGTH_SHORT);
				}
				if (LoginController.this.callback != null) {
					LoginController.this.callback.onActionResult(
							2, null);
				}
				if (CallBackManager.getInstance().getLoginCallBack() != null) {
					CallBackManager.getInstance().getLoginCallBack().onLoginFail();
				}
			}
		}

	};

	/**
	 * The login task is cancelled only while it has not finished; any deep login task is always
	 * asked to cancel.
	 */
	public void cancelLogin() {
		if (task != null) {
			if (task.getStatus() != AsyncTask.Status.FINISHED) {
				task.onCancel();
			}
		}
		if (deepLoginTask != null) {
			deepLoginTask.cancelTask();
		}
	}
}
