/*
 * Shows a real-name verification form, prefills it from the session's verified data, and submits
 * the name and ID card number through AccountVerifyRequest. onCreateView must run initView before
 * initListener and fillVerifiedInfo, since both use the widgets it looks up. A stored ID number is
 * shown masked, and its full value is kept in identityCard, so a submit whose field still contains
 * the mask sends the stored number instead of the masked text. The request reports back through
 * verifyCallBack, created in initListener, which either refreshes the registered view and returns
 * to the previous child fragment or shows the returned message.
 */
package com.evbenia.layout.account2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenia.layout.account.AccountVerifyRequest;
import com.evbenia.layout.activity.UserCenter$TransPluginActivity;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.session.UserSession;
import com.evbenia.layout.manager.CallBackManager;
import com.evbenia.layout.util.InputValidator;
import com.evbenia.layout.util.ToastUtil;
import com.pudding.resloader.ReflectResource;

/**
 * Screen for submitting a real name and ID card number. The host activity must be a
 * UserCenter$TransPluginActivity, because both the back button and a successful submit cast to it.
 */
public class AccountVerifyFragment extends Fragment implements View.OnClickListener{
	
	private ImageView backButton;
	private RelativeLayout titleBody,nameBody,idCardBody;   
	private EditText nameEdit,idCardEdit;
	private TextView commitButton;
	
	private View mContentView;
	/**
	 * Built once in initListener and reused for every submit; resultCode 1 means success, and any
	 * other code carries its message in data.
	 */
	private ActionCallBack verifyCallBack;
	private AccountVerifyRequest verifyRequest;
	
	/**
	 * Full stored ID number, set only when the masked prefill happened; it stays null otherwise.
	 */
	private String identityCard = null;
	// Replaces the middle digits of a stored ID card number in the input field
	private String maskSeparator = "(\u0e51\u02d9\u30fc\u02d9\u0e51)";



	public AccountVerifyFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = ReflectResource.getInstance(getActivity()).getLayoutView("evbenia_fragment_account_verify");
		initView();
		initListener();
		fillVerifiedInfo();
		return mContentView;
	}
	
	/**
	 * Prefills only when verified data exists and its ID number has more than 15 characters. For
	 * an 18-character number, characters 0 to 5 and 14 to 17 stay visible, and the 8 in between
	 * are replaced by maskSeparator.
	 */
	private void fillVerifiedInfo(){
		UserInfo userInfo = UserSession.getUserInfo();
		if(userInfo.getVerifiedData() != null && userInfo.getVerifiedData().getIdentityCard().length() > 15){
			nameEdit.setText(userInfo.getVerifiedData().getRealName());
			identityCard = userInfo.getVerifiedData().getIdentityCard();
			idCardEdit.setText(identityCard.substring(0,6) + maskSeparator + identityCard.substring(identityCard.length() - 4, identityCard.length()));
		}
	}
	
	private void initView(){
		backButton = (ImageView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView,"evbenia_verify_iv_account_main_verify_back");
		titleBody = (RelativeLayout) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_verify_rlay_account_main_verify_titlebody");
		nameBody = (RelativeLayout) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView,"evbenia_verify_rlay_account_main_verify_namebody");
		idCardBody = (RelativeLayout) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_verify_rlay_account_main_verify_numbody");
		nameEdit = (EditText) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_verify_et_account_main_verify_name");
		idCardEdit = (EditText) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView,"evbenia_verify_et_account_main_verify_num");
		commitButton = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_verify_tv_account_main_verify_commit");
		nameEdit.setHint(ReflectResource.getInstance(getActivity()).getString("evbenia_layout_account_verify_name_hint"));
		idCardEdit.setHint(ReflectResource.getInstance(getActivity()).getString("evbenia_layout_account_verify_idcard_hint"));
		
		// 设置 UI WIDGET
		this.backButton.setBackgroundDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_background_user_center_back"));
		this.titleBody.setBackgroundDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_background_user_center_title"));
		this.nameBody.setBackgroundDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_view_bg_radius_solid_ffffff_stroke_c2c2c2"));
		this.idCardBody.setBackgroundDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_view_bg_radius_solid_ffffff_stroke_c2c2c2"));
		this.commitButton.setBackgroundDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_background_login_button_nomal"));
		this.backButton.setImageDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_ic_back"));
	}
	
	private void initListener(){
		backButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		verifyCallBack = new ActionCallBack() {
			
			@Override
			public void onActionResult(int resultCode, Object data) {
				// On success the refresh callback is optional, so it is checked for null before
				// refreshView(null) runs. The success toast is shown before the fragment navigates
				// back.
				if(resultCode == 1) {
					if(CallBackManager.getInstance().getRefreshCallback() != null) {
						CallBackManager.getInstance().getRefreshCallback().refreshView(null);
					}
					ToastUtil.showToastShort(ReflectResource.getInstance(AccountVerifyFragment.this.getContext()).getString("evbenia_java_fragment_verify_success"),getActivity());
					((UserCenter$TransPluginActivity)getActivity()).goChildFragmentBack();
				}else{
					// For any code other than 1, data must be a String or null, because it is cast
					// directly to String for the toast.
					ToastUtil.showToastShort((String) data,getActivity());
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id, so backButton and commitButton need distinct ids for both
		// branches to be reachable.
		int btnId = v.getId();
		if(btnId == backButton.getId()){
			((UserCenter$TransPluginActivity)getActivity()).goChildFragmentBack();
		}else if(btnId == commitButton.getId()){
			String name = nameEdit.getText().toString();
			String idCard = idCardEdit.getText().toString();
			// If the field still contains the mask, the number was not retyped, so the stored full
			// number replaces the masked text. Any edit that leaves the mask in place still sends
			// the stored value.
			if(idCard.contains(maskSeparator)) {
				idCard = identityCard;
			}
			// Name is checked first, so when both fields are invalid only the name toast is shown.
			// The ID number is only checked for being non-blank.
			if(!InputValidator.isValidName(name)){
				ToastUtil.showToastShort(ReflectResource.getInstance(AccountVerifyFragment.this.getContext()).getString("evbenia_java_fragment_verify_name"),getActivity());
			}else if(!InputValidator.isNotBlank(idCard)){
				ToastUtil.showToastShort(ReflectResource.getInstance(AccountVerifyFragment.this.getContext()).getString("evbenia_java_fragment_verify_idcard"),getActivity());
			}else{
				// A fresh request is created for each valid submit, and it answers through the
				// shared verifyCallBack.
				verifyRequest = new AccountVerifyRequest(getContext());
				verifyRequest.verify(verifyCallBack, name, idCard);
			}
		}
	}
}
