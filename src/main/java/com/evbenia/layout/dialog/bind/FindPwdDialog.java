/*
 * Resets an account password by phone verification: the user picks a country code, enters a phone
 * number, requests an SMS code, and submits the code with a new password. onCreate inflates the
 * layout, then initView, initCallBack, initListener and loadAreaList run in that order, since
 * listeners and requests use the widgets and callbacks assigned before them. The loaded area list,
 * its adapter and the lazily built popup are shared by the loader callback, showAreaPopup and the
 * item-click listener. Each new code or reset request calls cancelTask on the one it replaces, and
 * dismiss does the same for both. A successful reset closes this dialog and opens the account
 * login screen.
 */
package com.evbenia.layout.dialog.bind;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evbenia.layout.account.AreaListLoader;
import com.evbenia.layout.account.PhoneCodeSender;
import com.evbenia.layout.account.ResetPasswordRequest;
import com.evbenia.layout.adapter.AreaCodeAdapter;
import com.evbenia.layout.base.BaseDialog;
import com.evbenia.layout.bean.AreaListInfo;
import com.evbenia.layout.session.UserSession;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.util.DensityUtil;
import com.evbenia.layout.util.InputValidator;
import com.evbenia.layout.util.ToastUtil;
import com.evbenia.layout.widget.TimeTextView;
import com.pudding.log.Logger;
import com.pudding.resloader.ReflectResource;

import java.util.ArrayList;

/**
 * Acts as the click listener for all its buttons, telling them apart by view id.
 */
public class FindPwdDialog extends BaseDialog implements View.OnClickListener {

	private View contentView;

	private ImageView backButton;

	private LinearLayout areaCodeLayout;

	private TextView areaCodeText;

	private ImageView areaCodeArrow;

	private EditText phoneEdit;

	private ImageView clearPhoneButton;

	private EditText codeEdit;

	private EditText passwordEdit;

	private TimeTextView getCodeButton;

	private Button submitButton;

	private ListView areaListView;

	/**
	 * Null until the loader reports status 1; the item-click listener reads it by row position.
	 */
	private ArrayList<AreaListInfo> areaList;

	private View areaPopupView;

	/**
	 * Created on first show and reused afterwards.
	 */
	private PopupWindow areaPopup;

	private AreaCodeAdapter areaListAdapter;

	private AreaListLoader areaListLoader;

	private PhoneCodeSender phoneCodeRequest;

	private ActionCallBack phoneCodeCallback;

	private ResetPasswordRequest resetPasswordRequest;

	private ActionCallBack resetPasswordCallback;

	public FindPwdDialog(Context context) {
		super(context);
	}

	/**
	 * Loads the country-code list asynchronously; only status 1 sets areaList and attaches the
	 * adapter, so otherwise the popup has no rows.
	 */
	private void loadAreaList() {
		areaListLoader = new AreaListLoader(mContext);
		areaListLoader.load(new ActionCallBack() {

			@Override
			public void onActionResult(int statusCode, Object data) {
				if (1 == statusCode) {
					// Data is cast unchecked to an ArrayList of AreaListInfo on status 1.
					areaList = (ArrayList<AreaListInfo>) data;
					for (AreaListInfo areaListInfo : areaList) {
						Logger.i(areaListInfo.getCname() + ":"
								+ areaListInfo.getEname() + ":"
								+ areaListInfo.getAreanum());
					}
					areaListAdapter = new AreaCodeAdapter(mContext, areaList);
					areaListView.setAdapter(areaListAdapter);
					areaListAdapter.setList(areaList);
				}
			}
		});
	}

	/**
	 * 提交重置密码
	 */
	private void submitResetPassword() {
		// Checks run in the order phone, code, area code, password; each failure shows a toast and
		// returns before any request is made.
		String phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToastShort(ReflectResource.getInstance(mContext)
					.getString("evbenia_java_hint_phone_error"), mContext);
			return;
		}
		String code = codeEdit.getText().toString();
		if (TextUtils.isEmpty(code)) {
			ToastUtil.showToastShort(ReflectResource.getInstance(mContext)
					.getString("evbenia_java_hint_code_error"), mContext);
			return;
		}
		String areacode = areaCodeText.getText().toString();
		if (TextUtils.isEmpty(areacode)) {
			ToastUtil.showToastShort(ReflectResource.getInstance(mContext)
					.getString("evbenia_java_hint_areacode_error"), mContext);
			return;
		} else if (areacode.startsWith("+")) {
			areacode = areacode.replace("+", "");
		}
		String password = passwordEdit.getText().toString();

		// checkPassword returns an error message to show, or an empty or null value when the
		// password passes.
		String errorMsg = InputValidator.checkPassword(password, mContext);

		if (!TextUtils.isEmpty(errorMsg)) {
			ToastUtil.showToastShort(errorMsg, mContext);
			return;
		}

		// Cancels the earlier reset request so the field always holds the latest one for dismiss
		// to cancel.
		if (resetPasswordRequest != null) {
			resetPasswordRequest.cancelTask();
		}
		resetPasswordRequest = new ResetPasswordRequest(mContext);
		resetPasswordRequest.resetPassword(phone, code, areacode, password,
				resetPasswordCallback);
	}

	/**
	 * 请求发送验证码
	 */
	private void requestPhoneCode() {
		String phone = phoneEdit.getText().toString();
		String areacode = areaCodeText.getText().toString();

		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToastShort(ReflectResource.getInstance(mContext)
					.getString("evbenia_java_hint_phone_error"), mContext);
			return;
		}
		if (TextUtils.isEmpty(areacode)) {
			ToastUtil.showToastShort(ReflectResource.getInstance(mContext)
					.getString("evbenia_java_hint_areacode_error"), mContext);
			return;
		} else if (areacode.startsWith("+")) {
			areacode = areacode.replace("+", "");
		}
		if (phoneCodeRequest != null) {
			phoneCodeRequest.cancelTask();
		}
		// Starts the countdown before sending; phoneCodeCallback calls stopRun on any status other
		// than 1.
		getCodeButton.starRun();
		phoneCodeRequest = new PhoneCodeSender(mContext);
		phoneCodeRequest.sendCode(phone, areacode, phoneCodeCallback);
	}

	private void showAreaPopup() {
		Logger.i("显示国家区号列表");
		// Width is read from areaCodeLayout at first show, once it has been laid out; height is
		// fixed at 123 dp.
		if (null == areaPopup) {
			areaPopup = new PopupWindow(areaPopupView,
					areaCodeLayout.getWidth(),
					DensityUtil.dip2px(mContext, 123.0F), true);
			areaPopup.setOutsideTouchable(true);
			areaPopup.setBackgroundDrawable(ReflectResource
					.getInstance(mContext).getDrawable(
							"evbenia_background_transparent"));
			areaPopup.setFocusable(true);
		}

		if (areaListView.getAdapter() != null) {
			((AreaCodeAdapter) areaListView.getAdapter()).setList(areaList);
		}

		// Reapplies the show animation on each open.
		areaPopup.getContentView().setAnimation(
				ReflectResource.getInstance(mContext).getAnim(mContext,
						"evbenia_anim_pop_show"));
		areaPopup.showAsDropDown(areaCodeLayout, 0, 8);

		// Null while the list is still loading.
		if (null != areaListAdapter) {
			areaListAdapter.setList(areaList);
		}
	}

	/**
	 * Dismisses only when the hide animation ends; a never-created popup is left alone.
	 */
	private void hideAreaPopup() {
		if (null != areaPopup) {
			Animation anim = ReflectResource.getInstance(mContext).getAnim(
					mContext, "evbenia_anim_pop_hide");
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					areaPopup.dismiss();
				}
			});
			areaPopup.getContentView().startAnimation(anim);
		}
	}

	/**
	 * 初始化数据回调
	 */
	private void initCallBack() {
		phoneCodeCallback = new ActionCallBack() {

			@Override
			public void onActionResult(int statusCode, Object data) {
				// Non-success stops the countdown so another code can be requested.
				if (1 != statusCode) {
					getCodeButton.stopRun();
				}
			}
		};

		resetPasswordCallback = new ActionCallBack() {

			@Override
			public void onActionResult(int statusCode, Object data) {
				// Only status 1 is handled; a failure leaves the form as it is.
				if (1 == statusCode) {
					ToastUtil.showToastShort(
							ReflectResource
									.getInstance(mContext)
									.getString(
											"evbenia_java_dialog_reset_success"),
							mContext);
					DialogManager.getInstance()
							.dismissFindPwdDialog();
					// The login screen is opened only after this dialog is dismissed.
					UserSession.showAccountLogin(mContext);
				}
			}
		};

	}

	@Override
	public void dismiss() {
		// Closes first, then calls cancelTask on any outstanding code or reset request.
		super.dismiss();
		if (null != phoneCodeRequest) {
			phoneCodeRequest.cancelTask();
		}
		if (resetPasswordRequest != null) {
			resetPasswordRequest.cancelTask();
		}
	}

	/**
	 * Depends on initView having assigned every widget.
	 */
	private void initListener() {
		backButton.setOnClickListener(this);
		areaCodeText.setOnClickListener(this);
		areaCodeArrow.setOnClickListener(this);
		clearPhoneButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions come from an adapter built on areaList, so they stay within its size.
				AreaListInfo info = areaList.get(position);
				// The plus prefix is for display and is stripped before any request.
				areaCodeText.setText("+" + info.getAreanum());
				hideAreaPopup();
			}
		});
	}

	/**
	 * Resolves widgets by resource name; the popup's list view comes from the separately inflated
	 * popup layout.
	 */
	private void initView() {
		backButton = (ImageView) ReflectResource.getInstance(mContext)
				.getWidgetView(contentView, "evbenia_iv_back");
		areaCodeText = (TextView) ReflectResource.getInstance(mContext)
				.getWidgetView(contentView, "evbenia_user_quhao_as_phone");
		areaCodeArrow = (ImageView) ReflectResource.getInstance(mContext)
				.getWidgetView(contentView, "evbenia_user_quhao_icon_as_phone");
		areaCodeLayout = (LinearLayout) ReflectResource.getInstance(mContext)
				.getWidgetView(contentView, "evbenia_rl_login_as_phone");

		phoneEdit = (EditText) ReflectResource.getInstance(mContext)
				.getWidgetView(contentView, "evbenia_loginaccount_as_phone");
		clearPhoneButton = (ImageView) ReflectResource.getInstance(mContext)
				.getWidgetView(contentView,
						"evbenia_btn_delete_account_as_phone");
		codeEdit = (EditText) ReflectResource.getInstance(mContext)
				.getWidgetView(contentView, "evbenia_et_phone_code");
		getCodeButton = (TimeTextView) ReflectResource.getInstance(mContext)
				.getWidgetView(contentView, "evbenia_getPhoneCode");
		getCodeButton.setBackgroundDrawable(ReflectResource.getInstance(
				mContext).getDrawable("evbenia_background_login_button_nomal"));

		getCodeButton.setText(ReflectResource.getInstance(mContext).getString(
				"evbenia_layout_reg_email_getcode_lable"));

		// Password field read by submitResetPassword and checked by InputValidator.
		passwordEdit = (EditText) ReflectResource.getInstance(mContext)
				.getWidgetView(contentView, "evbenia_loginpassword");

		submitButton = (Button) ReflectResource.getInstance(mContext)
				.getWidgetView(contentView, "evbenia_sendPhoneCode");

		phoneEdit.setHint(ReflectResource.getInstance(mContext).getString(
				"evbenia_layout_hint_input_phone"));
		codeEdit.setHint(ReflectResource.getInstance(mContext).getString(
				"evbenia_layout_hint_input_phone_code"));
		passwordEdit.setHint(ReflectResource.getInstance(mContext).getString(
				"evbenia_java_check_passwd"));
		areaPopupView = ReflectResource.getInstance(mContext).getLayoutView(
				"evbenia_pop_options");
		areaListView = (ListView) ReflectResource.getInstance(mContext)
				.getWidgetView(areaPopupView, "evbenia_acc_list");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Back abandons the reset and returns to the login screen without clearing the session.
		if (id == backButton.getId()) {
			DialogManager.getInstance()
					.dismissFindPwdDialog();
			UserSession.showAccountLogin(mContext);
		} else if (id == areaCodeText.getId() || id == areaCodeArrow.getId()) {
			showAreaPopup();
		} else if (id == clearPhoneButton.getId()) {
			phoneEdit.setText("");
		} else if (id == getCodeButton.getId()) {
			requestPhoneCode();
		} else if (id == submitButton.getId()) {
			submitResetPassword();
		}
	}

	/**
	 * No setCancelable call is made here, so whether the back key closes the dialog depends on the
	 * base dialog's settings.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = ReflectResource.getInstance(mContext).getLayoutView(
				"evbenia_dialog_find_pwd_by_phone");
		setContentView(contentView);
		initView();
		initCallBack();
		initListener();
		// Called last so its callback finds areaListView already assigned.
		loadAreaList();
	}
}
