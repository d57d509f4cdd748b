/*
 * Logs a user in by password, third-party account or token, then records the account, sets the
 * session and finishes the flow one second later through a Handler. The public login* methods pick
 * a loginType for login, which copies every argument into fields read later by the anonymous
 * request callback. doInBackground chooses the API call from loginType, and onResponse turns a
 * successful result into a saved UserInfo. Whether the flow ends or asks the user to bind a phone
 * depends on a stored flag and on the user's bound phone. On failure a toast is shown, and both
 * the caller and the global login callback are notified.
 */
package com.evbenia.layout.account;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.base.RequestException;
import com.evbenia.layout.base.RequestTask;
import com.evbenia.layout.bean.UserInfo;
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

public class LoginTask extends BaseControl {
	private RequestTask task;
	private ActionCallBack callback;
	private String userName;
	private String password;
	private String countryCode;
	private String phone;
	private String thirdPartyId;
	private String accessToken;
	private String refreshToken;
	private int mustBindPhone; //是否必须绑定手机号，1 为必须绑定

	public LoginTask(Context context) {
		super(context);
	}
	
	/**
	 * loginType 1 is password, 2 is third-party, and any other value takes the token path; the
	 * wrappers below pass null for arguments a type does not use.
	 */
	public void login(final int loginType,String userName,String password,String phone,String thirdPartyId,String accessToken,String refreshToken,String countryCode,ActionCallBack callback){
		this.callback = callback;
		this.userName = userName;
		this.password = password;
		this.countryCode = countryCode;
		this.phone = phone;
		this.thirdPartyId = thirdPartyId;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		cancelTask();
		task = new RequestTask(mContext, new RequestCallBack() {
			
			@Override
			public void onResponse(int errCode, String errMsg, Object data) {
				if(errCode == 1){
					ResultWrapper<UserInfo> resultWrapper = (ResultWrapper<UserInfo>) data;
					AccountRemover accountRemover = new AccountRemover(mContext);
					final UserInfo loginUser = new UserInfo(resultWrapper.getData(),false);
					loginUser.setLoginType(loginType);
					if(loginType == 1) {
						loginUser.setAccount(LoginTask.this.userName);
						loginUser.setPassword(LoginTask.this.password);
						loginUser.setCountryCode(countryCode);
					} else if(loginType == 2){
						loginUser.setAccount(LoginTask.this.userName);
					} else {
						// Token logins, loginType 4 from loginByOAuth or any value other than 1 or
						// 2, are saved as type 4 with the server's user name as the account,
						// overriding the type set above.
						loginUser.setLoginType(4);
						loginUser.setAccount(loginUser.getUserName());
					}
					// Stored as a string of epoch milliseconds.
					loginUser.setLastLoginTime(System.currentTimeMillis() + "");
					accountRemover.addAccount(loginUser);
					accountRemover.save();
					// The WebView cache is cleared only when this account differs from the last
					// stored one, including when none is stored yet; the key is then set to this
					// account.
					String lastAccount = KeyStore.getInstance(mContext).loadKey(KeyStore.LAST_ACCOUNT_KEY);
					if(!loginUser.getAccount().equals(lastAccount)) {
						WebSettingsUtil.clearWebViewCache(mContext,null);
					}
					KeyStore.getInstance(mContext).saveKey(KeyStore.LAST_ACCOUNT_KEY, loginUser.getAccount());
					// The caller is told of success before the session user is set and before the
					// delayed UI step runs.
					if(LoginTask.this.callback != null) {
						LoginTask.this.callback.onActionResult(1, resultWrapper.getData());
					}
					UserSession.setUserInfo(new UserInfo(loginUser,false));

					//读取是否必须要绑定手机号
					mustBindPhone = PreferenceUtil.getInstance(mContext).loadIntKey("is_must_version_phone_num",1);
					// The flag defaults to 1 when unset. With flag 1 and no non-blank bound phone,
					// the float button, onLogin and isNoAutoLogin are all skipped here, and the
					// Handler below shows the bind-phone dialog instead.
					if (mustBindPhone==1){//1--必须绑定手机号
						if ( loginUser.getBindingPhone()!=null && loginUser.getBindingPhone().trim().length()>0) {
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
					// A no-argument Handler is tied to the Looper of the thread that creates it,
					// here the one delivering onResponse, so handleMessage runs there rather than
					// on the Timer thread.
					final android.os.Handler handler = new android.os.Handler(){
						@Override
						public void handleMessage(android.os.Message msg) {
							super.handleMessage(msg);
							if (mustBindPhone==1){//1--必须绑定手机号
								if (loginUser.getBindingPhone()!=null && loginUser.getBindingPhone().trim().length()>0) {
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

							// The global login callback gets its own copy of the user, whether the
							// flow finished or the bind-phone dialog was shown.
							if(CallBackManager.getInstance().getLoginCallBack() != null) {
								UserInfo userInfo = new UserInfo(loginUser,false);
								CallBackManager.getInstance().getLoginCallBack().onLoginSuccess(userInfo);
							}
						}
					};
					/* 新建一个 Timer，1 秒后发送一次消息让Handler执行更新UI */
					final Timer timer = new Timer();
					// The TimerTask runs on the Timer's own thread after 1000 ms, only posts a
					// message, then cancels the Timer so that thread ends.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							handler.sendEmptyMessage(1);
							timer.cancel();
						}
					}, 1000L);
				}else{
					// An empty or null server message falls back to the localized login-failed
					// string.
					if(TextUtils.isEmpty(errMsg)){
						ToastUtil.showToast(mContext, ReflectResource.getInstance(mContext).getString("evbenia_java_control_login_fail"),Toast.LENGTH_SHORT);
					}else{
						ToastUtil.showToast(mContext, errMsg,Toast.LENGTH_SHORT);
					}
					
					 // The caller gets 2 with no data, then the global callback gets onLoginFail.
					 if(LoginTask.this.callback != null) {
						 LoginTask.this.callback.onActionResult(2, null);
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
					// The endpoint follows loginType: 1 sends password and country code, 2 sends
					// the phone, anything else sends the token pair with the user name.
					if(loginType == 1) {
						return ApiClient.passwordLogin(type, LoginTask.this.userName, LoginTask.this.password,countryCode);
					} else if(loginType == 2){
						return ApiClient.thirdPartyLogin(type, LoginTask.this.userName,LoginTask.this.phone);
					} else {
						return ApiClient.tokenLogin(type, LoginTask.this.accessToken, LoginTask.this.refreshToken, LoginTask.this.userName);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					// The cause is printed, then replaced by a RequestException with the localized
					// login-failed string.
					throw new RequestException(ReflectResource.getInstance(mContext).getString("evbenia_java_control_login_fail"));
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
	 * Third-party login as loginType 2, with only the user name and phone set.
	 */
	public void loginQuick(String userName,String phone,ActionCallBack callback){
		login(2, userName, null,phone, null, null, null,null,callback);
	}
	
	public void loginByPassword(String userName,String password,String countryCode,ActionCallBack callback){
		login(1, userName, password, null, null, null, null,countryCode,callback);
	}
	
	/**
	 * Token login as loginType 4, which login treats like any value other than 1 or 2.
	 */
	public void loginByOAuth(String accessToken,String refreshToken,String userName,ActionCallBack callback){
		login(4, userName, null, null, null, accessToken, refreshToken, null, callback);
	}

	/**
	 * onCancel is called only on an unfinished task; login calls this before building its new
	 * task.
	 */
	public void cancelTask() {
		if(task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.onCancel();
		}
	}
}
