/*
 * Lets the user bind an email address or, if one is already bound, unbind it so that a new one can
 * be bound. onCreateView builds the screen in a fixed order: initView finds the widgets in a
 * layout loaded through ReflectResource, initListener wires the clicks and callbacks, and initData
 * reads the session's user info to pick the mode. The code button sends a verification code to the
 * address and starts a countdown. The commit button checks the address and the code, then submits
 * them through AccountBindApi. bindMode and boundEmail are shared by the click handlers and the
 * bind callback, which switches the screen back to bind mode after a successful unbind.
 */
package com.evbenia.layout.account2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenia.layout.account.AccountBindApi;
import com.evbenia.layout.account.EmailCodeApi;
import com.evbenia.layout.activity.UserCenter$TransPluginActivity;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.session.UserSession;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.manager.CallBackManager;
import com.evbenia.layout.util.InputValidator;
import com.evbenia.layout.util.ToastUtil;
import com.evbenia.layout.widget.TimeTextView;
import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;

//绑定邮箱
public class BindEmailFragment extends Fragment implements View.OnClickListener {
	/**
	 * A value of 1 submits with flag "0" to bind, and 2 submits with flag "1" to unbind. initData
	 * sets it, and bindCallback switches it from 2 to 1 after a successful unbind.
	 */
	private int bindMode;
	private EmailCodeApi emailCodeApi;
	private AccountBindApi accountBindApi;
	/**
	 * Holds the address a code was sent to, or the one already bound, and this is the address that
	 * gets submitted rather than the current field text. Null or blank means no address is fixed
	 * yet.
	 */
	private String boundEmail = null;
	private ActionCallBack codeCallback;
	private ActionCallBack bindCallback;
	private View mContentView;

	private ImageView ivBack;
	private RelativeLayout titleBar;
	private TextView mTvTitle;
	private RelativeLayout emailBody;
	private EditText etEmail;
	private RelativeLayout codeBody;
	private EditText etCode;
	private TimeTextView tvGetCode;
	private TextView tvCommit;

	/**
	 * Field text that contains this marker is never used as an address; both click branches
	 * substitute boundEmail for it.
	 */
	private String maskMarker="^_^";
	
	public BindEmailFragment() {
		// Boolean.FALSE unboxes to false, so this print never runs; the block only keeps a
		// reference to AntilazyLoad.
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}
	
	private void initData() {
		// 获取用户信息
		UserInfo userInfo = UserSession.getUserInfo();
		// A non-blank bound email selects unbind mode: the field shows that address and is locked,
		// and commit reads as a next step. A null or whitespace-only email selects bind mode with
		// an empty, editable field.
		if(userInfo.getBindEmail()!=null && userInfo.getBindEmail().trim().length()>0){
			mTvTitle.setText(ReflectResource.getInstance(getContext()).getString("evbenia_java_fragment_bind_change"));
			bindMode=2;
			boundEmail = userInfo.getBindEmail();
			etEmail.setText(boundEmail);
			etEmail.setEnabled(false);
			tvCommit.setText(ReflectResource.getInstance(getContext()).getString("evbenia_java_fragment_next"));
		} else {
			mTvTitle.setText(ReflectResource.getInstance(getContext()).getString("evbenia_java_fragment_bind"));
			bindMode=1;
			etEmail.setText("");
			boundEmail=null;
			tvCommit.setText(ReflectResource.getInstance(getContext()).getString("evbenia_java_fragment_ok"));
		}
		etCode.setText("");
	}
	
	private void initListener() {
		ivBack.setOnClickListener(this);
		tvCommit.setOnClickListener(this);
		tvGetCode.setOnClickListener(this);

		// 绑定回调
		bindCallback=new ActionCallBack() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void onActionResult(int resultCode, Object obj) {
				// Only result code 1 is acted on; any other code leaves the fields and the mode
				// unchanged.
				if(resultCode==1){
					if(bindMode==1){
						// The refresh callback is optional, so it is checked for null before other
						// views are told that the binding changed.
						if(CallBackManager.getInstance().getRefreshCallback()!=null){
							CallBackManager.getInstance().getRefreshCallback().refreshView(null);
						}
						ToastUtil.showToastShort(ReflectResource.getInstance(getContext()).getString("evbenia_java_fragment_bind_success"),getActivity());
						((UserCenter$TransPluginActivity)getActivity()).goChildFragmentBack();
					} else if(bindMode==2){
						if(CallBackManager.getInstance().getRefreshCallback()!=null){
							CallBackManager.getInstance().getRefreshCallback().refreshView(null);
						}
						// After an unbind the screen turns into bind mode instead of closing.
						// boundEmail is cleared so the next code request fixes a new address, and
						// the countdown is stopped so the code button can be pressed again at
						// once.
						mTvTitle.setText(ReflectResource.getInstance(getContext()).getString("evbenia_java_fragment_bind"));
						bindMode=1;
						boundEmail=null;
						tvGetCode.stopRun();
						tvGetCode.setText(ReflectResource.getInstance(getContext()).getString("evbenia_java_fragment_code"));

						etEmail.setText("");
						etCode.setText("");
						tvCommit.setText(ReflectResource.getInstance(getContext()).getString("evbenia_java_fragment_ok"));
						ToastUtil.showToastShort(ReflectResource.getInstance(getContext()).getString("evbenia_java_fragment_unbind_success"),getActivity());
					}
					// Re-enables the field that initData locked in unbind mode; in bind mode it
					// was already enabled.
					etEmail.setEnabled(true);
				}
			}
		};

		// The send-code result is received but ignored, so the countdown runs whether or not
		// sending succeeded.
		codeCallback = new ActionCallBack() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void onActionResult(int resultCode, Object obj) {
			}
		};
	}
	
	/**
	 * Must run before initListener and initData, because both use the widgets found here. Each
	 * lookup is cast, so a widget of another type throws ClassCastException.
	 */
	private void initView(){
		ivBack = (ImageView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_acbind_iv_account_main_bind_back");
		mTvTitle = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_acbind_tv_account_main_bind_title");
		titleBar = (RelativeLayout) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_acbind_rlay_account_main_bind_titlebody");
		emailBody = (RelativeLayout) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_acbind_rlay_account_main_bind_phonebody");
		etEmail = (EditText) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_acbind_et_account_main_bind_email");
		codeBody = (RelativeLayout) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_acbind_rlay_account_main_bind_codebody");
		etCode = (EditText) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_acbind_et_account_main_bind_code");
		tvGetCode = (TimeTextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_acbind_thxgameos_user_tv_account_main_bind_getcode");
		tvCommit = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_acbind_tv_account_main_bind_commit");

		// 资源
		ivBack.setBackgroundDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_background_user_center_back"));
		titleBar.setBackgroundDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_background_user_center_title"));
		tvGetCode.setBackgroundDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_background_login_button_nomal"));
		tvGetCode.setText(ReflectResource.getInstance(getActivity()).getString("evbenia_layout_account_bind_getcode_lable"));
		emailBody.setBackgroundDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_view_bg_radius_solid_ffffff_stroke_c2c2c2"));
		codeBody.setBackgroundDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_view_bg_radius_solid_ffffff_stroke_c2c2c2"));
		tvCommit.setBackgroundDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_background_login_button_nomal"));
		ivBack.setImageDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_ic_back"));
		etEmail.setHint(ReflectResource.getInstance(getActivity()).getString("evbenia_layout_account_bind_email_hint"));
		etCode.setHint(ReflectResource.getInstance(getActivity()).getString("evbenia_layout_account_bind_code_hint"));
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == ivBack.getId()) {
			((UserCenter$TransPluginActivity)getActivity()).goChildFragmentBack();
		} else if (v.getId() == tvCommit.getId()) {
			//点击提交绑定邮箱
			String emailbind = etEmail.getText().toString();
			// In unbind mode the field holds boundEmail, so if its text contains the marker,
			// boundEmail is what gets validated and submitted.
			if(emailbind.contains(maskMarker)){
				emailbind=boundEmail;
			}
			if(!InputValidator.isEmail(emailbind)){
				ToastUtil.showToastShort(ReflectResource.getInstance(getContext()).getString("evbenia_java_check_email_fail"),getActivity());
				return;
			}
			//检测验证码
			String verifyCodeBind = etCode.getText().toString();
            String verifyCodeBindError = InputValidator.checkVerifyCode(verifyCodeBind,getContext());
            if(!TextUtils.isEmpty(verifyCodeBindError)){
                ToastUtil.showToastShort(verifyCodeBindError,getActivity());
                return;
            }
            // boundEmail is filled here only when it is empty. If a code was requested earlier,
            // that address is submitted even when the field was edited afterwards, though the
            // field text must still pass isEmail above.
            if(boundEmail==null || boundEmail.trim().length()==0){
            	boundEmail=emailbind;
            }
			// The API object is created on the first commit and reused after that.
			if(accountBindApi==null){
				accountBindApi = new AccountBindApi(getContext());
			}
			// Mode 2 sends the already bound address with flag "1"; any other mode value submits
			// nothing.
			if(bindMode == 1) { // 绑定
				accountBindApi.submitEmailBind(boundEmail, verifyCodeBind, "0", bindCallback);
			} else if(bindMode == 2){ // 解绑
				accountBindApi.submitEmailBind(boundEmail, verifyCodeBind, "1", bindCallback);
			}

		} else if(v.getId() == tvGetCode.getId()){
			String emailToGetCode = etEmail.getText().toString();
			if(emailToGetCode.contains(maskMarker)){
				emailToGetCode=boundEmail;
			}
			// An address that passes validation becomes boundEmail before the code is sent, so a
			// later commit submits this same address.
			boolean isEmailRight = InputValidator.isEmail(emailToGetCode);
			if(isEmailRight){
				boundEmail=emailToGetCode;
				if(emailCodeApi==null){
					emailCodeApi = new EmailCodeApi(getContext());
				}
				emailCodeApi.sendEmailCode(boundEmail, codeCallback);
				// The countdown starts as soon as the request is issued, not in codeCallback.
				tvGetCode.starRun();
			}else{
				ToastUtil.showToastShort(ReflectResource.getInstance(getContext()).getString("evbenia_java_check_email_fail"),getActivity());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view comes from ReflectResource rather than from the inflater or container, and the
		// three init calls depend on running in this order.
		mContentView = ReflectResource.getInstance(getActivity()).getLayoutView("evbenia_fragment_account_bind");
		initView();
		initListener();
		initData();
		return mContentView;
	}
}
