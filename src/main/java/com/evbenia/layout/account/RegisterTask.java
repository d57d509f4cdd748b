/*
 * Registers an account in two steps: a register request on a RequestTask, then a deep login with
 * the returned user name, token and device id. The register arguments and the returned userInfo
 * are kept in fields because deepLoginCallback, not onResponse, saves the account. That callback
 * also sets both session users and schedules the one-second Handler that ends the flow or shows
 * the bind-phone dialog. The loading dialog is dismissed on a register failure or when deep login
 * reports back. A failure at either step shows a toast, sends 2 to the caller and onLoginFail to
 * the global login callback.
 */
package com.evbenia.layout.account;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.evbenia.layout.account.login.DeepLoginTask;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.base.RequestException;
import com.evbenia.layout.base.RequestTask;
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
import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.util.DeviceInfoUtil;
import com.evbenia.layout.util.PreferenceUtil;
import com.evbenia.layout.util.ToastUtil;
import com.evbenia.layout.util.WebSettingsUtil;
import com.pudding.resloader.ReflectResource;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterTask extends BaseControl {
	private RequestTask task;
	private ActionCallBack callback;
	private String userName;
	private String password;
	private String countryCode;
	private String smsCode;
	private String phone;
	/**
	 * Sent with the register request. When true the account is saved as type 1 with password and
	 * country code; otherwise it is saved as type 2 with only the account name.
	 */
	private boolean usePassword;
	/**
	 * The register response's user, set in onResponse and read by deepLoginCallback; while it is
	 * null that callback treats even a success code as failure.
	 */
	private UserInfo userInfo;
	private DeepLoginTask deepLoginTask; //深度登录任务
	private int mustBindPhone; //是否必须绑定手机号，1 为必须绑定
	public RegisterTask(Context context) {
		super(context);
	}
	
	
	public void register(String userName,String password,String phone,String countryCode,String smsCode,boolean usePassword,ActionCallBack callback){
		this.callback = callback;
		this.userName = userName;
		this.password = password;
		this.countryCode = countryCode;
		this.smsCode = smsCode;
		this.phone = phone;
		this.usePassword = usePassword;
		// Reset on every call, so deepLoginCallback sees null until this registration succeeds.
		userInfo = null;
		cancelTask();
		task = new RequestTask(mContext, new RequestCallBack() {
			
			@Override
			public void onResponse(int errCode, String errMsg, Object data) {
				if(errCode == 1){
					ResultWrapper<UserInfo> resultWrapper = (ResultWrapper<UserInfo>) data;
					userInfo = resultWrapper.getData();
					deepLoginTask = new DeepLoginTask(mContext);
					// Loading stays shown on this path until deepLoginCallback dismisses it.
					deepLoginTask.deepLogin(userInfo.getUserName(), userInfo.getToken(), DeviceInfoUtil.getDeviceId(mContext), deepLoginCallback);
				}else{
					// Only the failure path dismisses loading here.
					DialogManager.getInstance().dismissLoading();
					if(TextUtils.isEmpty(errMsg)){
						ToastUtil.showToast(mContext, ReflectResource.getInstance(mContext).getString("evbenia_java_control_reg_fail"),Toast.LENGTH_SHORT);
					}else{
						ToastUtil.showToast(mContext, errMsg,Toast.LENGTH_SHORT);
					}
					
					if(RegisterTask.this.callback != null) {
						RegisterTask.this.callback.onActionResult(2, null);
					}
					
					if (CallBackManager.getInstance().getLoginCallBack()!=null) {
						CallBackManager.getInstance().getLoginCallBack().onLoginFail();
					}
				}
			}
			
			@Override
			public void onPreExecute() {
			
			}
			
			@Override
			public Object doInBackground() throws RequestException {
				try {
					Type type = new TypeToken<ResultWrapper<UserInfo>>(){}.getType();
					return ApiClient.requestRegister(type, RegisterTask.this.userName, RegisterTask.this.password, RegisterTask.this.phone,RegisterTask.this.countryCode,RegisterTask.this.smsCode,RegisterTask.this.usePassword);
				} catch (Exception e1) {
					// Any exception becomes a RequestException with the localized
					// registration-failed string.
					throw new RequestException(ReflectResource.getInstance(mContext).getString("evbenia_java_control_reg_fail"));
				}
			}
		});
		
		if(DeviceInfoUtil.isHoneycombOrLater()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	
	/**
	 * Finishes registration once deep login answers. It reads the current fields, so it always
	 * acts on the most recent register call's arguments.
	 */
	private ActionCallBack deepLoginCallback = new ActionCallBack() {
		
		@Override
		public void onActionResult(int resultCode, Object resultObject) {
			DialogManager.getInstance().dismissLoading();
			if(resultCode == 1 && userInfo!=null) {
				final DeepLoginResponse response = (DeepLoginResponse)resultObject;
				AccountRemover accountRemover = new AccountRemover(mContext);
				final UserInfo loginUser = new UserInfo(userInfo,false);
				if(usePassword) {
					loginUser.setLoginType(1);
					loginUser.setAccount(RegisterTask.this.userName);
					loginUser.setPassword(RegisterTask.this.password);
					loginUser.setCountryCode(countryCode);
				}
				else {
					loginUser.setLoginType(2);
					loginUser.setAccount(userName);
				}
				loginUser.setLastLoginTime(System.currentTimeMillis() + "");
				accountRemover.addAccount(loginUser);
				accountRemover.save();
				//切换账号清除WebView缓存
				WebSettingsUtil.clearWebViewCache(mContext,null);
				KeyStore.getInstance(mContext).saveKey(KeyStore.LAST_ACCOUNT_KEY, loginUser.getAccount());
				if(RegisterTask.this.callback != null) {
					// The caller gets the register response's user, not the copy carrying the
					// login details.
					RegisterTask.this.callback.onActionResult(1, userInfo);
				}
				UserSession.setUserInfo(new UserInfo(loginUser,false));
				// The alternate session user holds the deep-login user name and token, apart from
				// the registered account.
				UserSession.setAltUserInfo(new UserInfo(response.getUsername(),response.getToken()));
				//读取是否必须要绑定手机号
				mustBindPhone = PreferenceUtil.getInstance(mContext).loadIntKey("is_must_version_phone_num",1);
				// Same rule as login: the flag defaults to 1. Without a non-blank bound phone, the
				// float button, onLogin and isNoAutoLogin are skipped, and the Handler later shows
				// the bind-phone dialog.
				if (mustBindPhone==1){//1--必须绑定手机号
					if (loginUser.getBindingPhone() != null && loginUser.getBindingPhone().trim().length() > 0) {
						//已绑定手机号
						FloatWindowManager.getInstance().showFloatButton(mContext);
						ActivityManager2.getInstance().onLogin(mContext);
						PreferenceUtil.getInstance(mContext).saveBooleanKey("isNoAutoLogin",true);
					}
				}else{//不强制绑定手机号
					FloatWindowManager.getInstance().showFloatButton(mContext);
					ActivityManager2.getInstance().onLogin(mContext);
					PreferenceUtil.getInstance(mContext).saveBooleanKey("isNoAutoLogin",true);
				}
				// Tied to the Looper of the thread running this callback, so the delayed step runs
				// there and not on the Timer thread.
				final android.os.Handler handler = new android.os.Handler(){
					@Override
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						if (mustBindPhone==1){//1--必须绑定手机号
							if (loginUser.getBindingPhone() != null && loginUser.getBindingPhone().trim().length() > 0) {
								//已绑定手机号
								DialogManager.getInstance().dismissDialogs();
								ActivityManager2.getInstance().finishLogin(mContext);
							}
							else{
								//未绑定手机号
								DialogManager.getInstance().dismissDialogs();

								DialogManager.getInstance().showBindPhone(mContext);
							}

						}else{//不强制绑定手机号
							DialogManager.getInstance().dismissDialogs();
							ActivityManager2.getInstance().finishLogin(mContext);
						}

						if(CallBackManager.getInstance().getLoginCallBack() != null) {
							// The global login callback receives the deep-login user name and
							// token, not the registered account.
							UserInfo userInfo = new UserInfo(response.getUsername(),response.getToken());
							CallBackManager.getInstance().getLoginCallBack().onLoginSuccess(userInfo);
						}
					}
				};
				/* 新建一个 Timer，1 秒后发送一次消息让Handler执行更新UI */
				final Timer timer = new Timer();
				// Fires once after 1000 ms, posts to the Handler, then cancels the Timer so its
				// thread ends.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(1);
						timer.cancel();
					}
				}, 1000L);
			} else {
				// On failure, deep login passes a message string, or nothing, as the result
				// object; a success that arrives with userInfo cleared carries no message.
				String tip = resultCode == 1 ? null : (String)resultObject;
				// A null or empty message falls back to the localized registration-failed string.
				if(TextUtils.isEmpty(tip)){
					ToastUtil.showToast(mContext, ReflectResource.getInstance(mContext).getString("evbenia_java_control_reg_fail"),Toast.LENGTH_SHORT);
				}else{
					ToastUtil.showToast(mContext, tip, Toast.LENGTH_SHORT);
				}
				
				 if(RegisterTask.this.callback != null) {
					 RegisterTask.this.callback.onActionResult(2, null);
				 }
				 if (CallBackManager.getInstance().getLoginCallBack()!=null) {
					CallBackManager.getInstance().getLoginCallBack().onLoginFail();
				}
			}
		}
	};
	
	/**
	 * Only an unfinished register task gets onCancel; a deep login already started is not touched
	 * here.
	 */
	public void cancelTask() {
		if(task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.onCancel();
		}
	}
}
