/*
 * Binds a phone number to the signed-in account through a country-code picker, a phone field and
 * an SMS verification code. onCreate inflates the layout, then initView, initCallBack,
 * initListener and loadAreaList run in that order, because the listeners and requests use the
 * widgets and callbacks those steps assign. The loaded area list, its adapter and the lazily built
 * popup are shared by the loader callback, showAreaPopup and the list's item-click listener. Each
 * new code or bind request calls cancelTask on the one it replaces, and dismiss does the same for
 * both. A successful bind marks the user logged in and calls finishLogin one second later, while
 * the back button runs a full logout instead.
 */
package com.evbenia.layout.dialog.bind;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.evbenia.layout.account.BindPhoneRequest;
import com.evbenia.layout.account.PhoneCodeSender;
import com.evbenia.layout.adapter.AreaCodeAdapter;
import com.evbenia.layout.base.BaseDialog;
import com.evbenia.layout.bean.AreaListInfo;
import com.evbenia.layout.session.UserSession;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.main.HXGame;
import com.evbenia.layout.manager.ActivityManager2;
import com.evbenia.layout.manager.CallBackManager;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.manager.FloatWindowManager;
import com.evbenia.layout.manager.ProxyActivityRegistry;
import com.evbenia.layout.util.DensityUtil;
import com.evbenia.layout.util.PreferenceUtil;
import com.evbenia.layout.util.ToastUtil;
import com.evbenia.layout.widget.TimeTextView;
import com.pudding.log.Logger;
import com.pudding.resloader.ReflectResource;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles its own clicks: every button registers this dialog as listener and onClick tells them
 * apart by view id.
 */
public class BindPhoneDialog extends BaseDialog implements View.OnClickListener {

	private View contentView;

	private ImageView backButton;

	private LinearLayout areaCodeLayout;

	private TextView areaCodeText;

	private ImageView areaCodeArrow;

	private EditText phoneEdit;

	private ImageView clearPhoneButton;

	private EditText codeEdit;

	private TimeTextView getCodeButton;

	private Button submitButton;

	private ListView areaListView;

	/**
	 * Null until the area-list load reports status 1; the item-click listener indexes into it by
	 * row position.
	 */
	private ArrayList<AreaListInfo> areaList;

	private View areaPopupView;

	/**
	 * Built on the first showAreaPopup call and reused afterwards.
	 */
	private PopupWindow areaPopup;

	private AreaCodeAdapter areaListAdapter;

	private AreaListLoader areaListLoader;

	private PhoneCodeSender phoneCodeRequest;

	private BindPhoneRequest bindPhoneRequest;

	/**
	 * Both callbacks are created once in initCallBack and handed to every request of their kind.
	 */
	private ActionCallBack phoneCodeCallback, bindPhoneCallback;

	public BindPhoneDialog(Context context) {
		super(context);
	}

	/**
	 * Fetches the country-code list asynchronously; only status 1 fills areaList and attaches the
	 * adapter, so on any other status the popup list stays empty.
	 */
	private void loadAreaList() {
		areaListLoader = new AreaListLoader(mContext);
		areaListLoader.load(new ActionCallBack() {

			@Override
			public void onActionResult(int statusCode, Object data) {
				if (1 == statusCode) {
					// On status 1 data is taken to be an ArrayList of AreaListInfo; the cast is
					// unchecked.
					areaList = (ArrayList<AreaListInfo>) data;
					for (AreaListInfo areaListInfo : areaList) {
						Logger.i(areaListInfo.getCname() + ":"
								+ areaListInfo.getEname() + ":"
								+ areaListInfo.getAreanum());
					}
					areaListAdapter = new AreaCodeAdapter(mContext, areaList);
					// The adapter is attached here rather than in initView because it needs the
					// loaded list.
					areaListView.setAdapter(areaListAdapter);
					areaListAdapter.setList(areaList);
				}
			}
		});
	}

	/**
	 * 提交绑定手机
	 */
	private void submitBindPhone() {
		// Fields are checked in the order phone, code, area code; the first empty one shows its
		// toast and stops the submit.
		String phone = phoneEdit.getText().toString();
		String code = codeEdit.getText().toString();
		String areacode = areaCodeText.getText().toString();

		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToastShort(ReflectResource.getInstance(mContext)
					.getString("evbenia_java_hint_phone_error"), mContext);
			return;
		}
		if (TextUtils.isEmpty(code)) {
			ToastUtil.showToastShort(ReflectResource.getInstance(mContext)
					.getString("evbenia_java_hint_code_error"), mContext);
			return;
		}
		if (TextUtils.isEmpty(areacode)) {
			ToastUtil.showToastShort(ReflectResource.getInstance(mContext)
					.getString("evbenia_java_hint_areacode_error"), mContext);
			return;
		} else if (areacode.startsWith("+")) {
			areacode = areacode.replace("+", "");
		}
		// The previous bind request gets cancelTask before the field is replaced, so dismiss only
		// ever needs to cancel the latest one.
		if (bindPhoneRequest != null) {
			bindPhoneRequest.cancelTask();
		}
		bindPhoneRequest = new BindPhoneRequest(mContext);
		// The two middle arguments are passed as null; the result arrives in bindPhoneCallback.
		bindPhoneRequest.bindPhone(phone, code, null, null, areacode, bindPhoneCallback);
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
		// The countdown starts before the request is sent; phoneCodeCallback calls stopRun on any
		// status other than 1, so it keeps running only after a successful send.
		getCodeButton.starRun();
		phoneCodeRequest = new PhoneCodeSender(mContext);
		phoneCodeRequest.sendCode(phone, areacode, phoneCodeCallback);
	}

	private void showAreaPopup() {
		Logger.i("显示国家区号列表");
		// The width comes from areaCodeLayout when the popup is first shown, after layout, so the
		// popup matches the area-code row; the height is a fixed 123 dp.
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

		// The list may not have been loaded yet
		if (areaListView.getAdapter() != null) {
			((AreaCodeAdapter) areaListView.getAdapter()).setList(areaList);
		}

		// The show animation is set again on every call so it plays each time the popup opens.
		areaPopup.getContentView().setAnimation(
				ReflectResource.getInstance(mContext).getAnim(mContext,
						"evbenia_anim_pop_show"));
		// Drops the popup below the area-code row, offset 8 pixels down.
		areaPopup.showAsDropDown(areaCodeLayout, 0, 8);

		// Null until the list has loaded, so opening the popup early shows it without rows.
		if (null != areaListAdapter) {
			areaListAdapter.setList(areaList);
		}
	}

	/**
	 * Plays the hide animation and dismisses the popup only when it ends; does nothing if the
	 * popup was never created.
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
		// Any status other than 1 stops the countdown so the user can ask for a new code.
		phoneCodeCallback = new ActionCallBack() {

			@Override
			public void onActionResult(int statusCode, Object data) {
				if (1 != statusCode) {
					getCodeButton.stopRun();
				}
			}
		};

		bindPhoneCallback = new ActionCallBack() {

			@Override
			public void onActionResult(int statusCode, Object data) {
				// Only status 1 counts as success; other results leave the dialog open with no
				// message from this callback.
				if (1 == statusCode) {
					// 绑定成功提示
					ToastUtil.showToastShort(
							ReflectResource
									.getInstance(mContext)
									.getString(
											"evbenia_layout_account_bind_phone_success_lable"),
							mContext);

					DialogManager.getInstance().dismissBindPhoneDialog();
					FloatWindowManager.getInstance().showFloatButton(mContext);
					ActivityManager2.getInstance()
							.onLogin(mContext);

					// Marks auto-login off for this session; the back button writes false to the
					// same key.
					PreferenceUtil.getInstance(mContext)
							.saveBooleanKey("isNoAutoLogin", true);

					// The no-argument Handler binds to the looper of the thread running this
					// callback, so finishLogin runs there rather than on the Timer's background
					// thread.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							ActivityManager2.getInstance().finishLogin(mContext);
						}
					};
					// A one-shot timer fires after 1000 ms, posts one message, then cancels itself
					// so its thread ends.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							handler.sendEmptyMessage(1);
							timer.cancel();
						}
					}, 1000L);
				}
			}
		};

	}

	@Override
	public void dismiss() {
		// Pending requests are cancelled after the dialog closes, so their callbacks are not left
		// outstanding.
		super.dismiss();
		if (null != phoneCodeRequest) {
			phoneCodeRequest.cancelTask();
		}
		if (null != bindPhoneRequest) {
			bindPhoneRequest.cancelTask();
		}
	}

	/**
	 * Needs initView to have run first, since it dereferences every widget field.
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
				// Rows exist only after areaList is loaded and the adapter is attached, so
				// position always falls inside areaList.
				AreaListInfo info = areaList.get(position);
				// Stored with a leading plus, for example "+852"; the submit and code-request
				// methods strip it before sending.
				areaCodeText.setText("+" + info.getAreanum());
				hideAreaPopup();
			}
		});
	}

	/**
	 * Widgets are looked up by resource name through ReflectResource; the popup layout is inflated
	 * separately and the list view is taken from it, not from contentView.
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
		// The code button gets its normal background and label here.
		getCodeButton.setBackgroundDrawable(ReflectResource.getInstance(
				mContext).getDrawable("evbenia_background_login_button_nomal"));

		getCodeButton.setText(ReflectResource.getInstance(mContext).getString(
				"evbenia_layout_reg_email_getcode_lable"));

		submitButton = (Button) ReflectResource.getInstance(mContext)
				.getWidgetView(contentView, "evbenia_sendPhoneCode");

		phoneEdit.setHint(ReflectResource.getInstance(mContext).getString(
				"evbenia_layout_hint_input_phone"));
		codeEdit.setHint(ReflectResource.getInstance(mContext).getString(
				"evbenia_layout_hint_input_phone_code"));

		areaPopupView = ReflectResource.getInstance(mContext).getLayoutView(
				"evbenia_pop_options");
		areaListView = (ListView) ReflectResource.getInstance(mContext)
				.getWidgetView(areaPopupView, "evbenia_acc_list");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Back logs the user out: it finishes activities, clears both cached users, closes dialogs
		// and floating views, and turns auto-login back on.
		if (id == backButton.getId()) {
			ActivityManager2.getInstance().finishAll();
			HXGame.setIsRequestFloatPermission(false);
			// 清除缓存用户
			UserSession.setUserInfo(null);
			UserSession.setAltUserInfo(null);
			ProxyActivityRegistry.getInstance().finishAll();
			DialogManager.getInstance().dismissDialogs();
			FloatWindowManager.getInstance().removeAllViews();

			PreferenceUtil.getInstance(mContext).saveBooleanKey("isNoAutoLogin",
					false);

			DialogManager.getInstance().dismissBindPhoneDialog();
			// The login screen is shown only when a logout callback has been registered.
			if (CallBackManager.getInstance().getLogoutCallBack() != null) {
				CallBackManager.getInstance().getLogoutCallBack().onLogout();
				UserSession.showAccountLogin(mContext);
			}
		} else if (id == areaCodeText.getId() || id == areaCodeArrow.getId()) {
			showAreaPopup();
		} else if (id == clearPhoneButton.getId()) {
			phoneEdit.setText("");
		} else if (id == getCodeButton.getId()) {
			requestPhoneCode();
		} else if (id == submitButton.getId()) {
			submitBindPhone();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = ReflectResource.getInstance(mContext).getLayoutView(
				"evbenia_dialog_bind_phone");
		setContentView(contentView);
		initView();
		// Neither the back key nor a touch outside closes this dialog; only its buttons or a
		// successful bind do.
		setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		initCallBack();
		initListener();
		// Runs last so the loader callback finds areaListView already assigned.
		loadAreaList();
	}
}
