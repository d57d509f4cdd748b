/*
 * Shows a login dialog where the user signs in with either an account name or a phone number plus
 * country code, and taps loginTypeLabel to switch between the two input rows. onCreateView
 * inflates the layout, initView looks up the widgets, and initData picks the starting mode from
 * the saved account, fills the inputs, splits the stored accounts into phone and other lists, and
 * sets up loaders for the area list and the carousel text. Popups are created on first show and
 * dismissed only when their hide animation ends. The two account popups share one ListView and one
 * adapter, so the adapter's list must match the current mode. doLogin validates the input, closes
 * this dialog and hands the login to DialogManager.
 */
package com.evbenia.layout.dialog.bind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evbenia.layout.account.AreaListLoader;
import com.evbenia.layout.account.CarouselLoader;
import com.evbenia.layout.adapter.AreaCodeAdapter;
import com.evbenia.layout.adapter.UserAccountAdapter;
import com.evbenia.layout.base.BaseDialogFragment;
import com.evbenia.layout.bean.AddDataInfo;
import com.evbenia.layout.bean.AreaListInfo;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.manager.CallBackManager;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.data.AccountRemover;
import com.evbenia.layout.data.KeyStore;
import com.evbenia.layout.util.DensityUtil;
import com.evbenia.layout.util.DeviceInfoUtil;
import com.evbenia.layout.util.InputValidator;
import com.evbenia.layout.util.ToastUtil;
import com.pudding.log.Logger;
import com.pudding.resloader.ReflectResource;

import java.util.ArrayList;

/**
 * Suppresses the lint rule that fragments need a no-argument constructor; this dialog gets its
 * starting values only through its constructor.
 */
@SuppressLint("ValidFragment")
public class LoginDialog extends BaseDialogFragment implements TextWatcher,View.OnClickListener,AdapterView.OnItemClickListener,CompoundButton.OnCheckedChangeListener {

	private View contentView;
	private TextView findPasswordText;               //找回密码
	private EditText accountInput;                   //用户账号输入框
	private EditText phoneInput;
	private EditText passwordInput;                  //用户密码输入框
	private ImageView accountDropdown;               //用户账号右侧的可下拉按钮
	private ImageView phoneDropdown;
	private Button loginButton;                      //登录按钮
	private TextView registerByPhoneText;            //没有账号,点击按钮使用手机注册
	private TextView registerOneText;
	private TextView registerPhoneText;
	private PopupWindow accountPopup;                //账号下拉弹出框
	private PopupWindow countryPopup;                //国家区号下拉弹出框
	private CheckBox autoLoginCheck;                 //自动登录
	private View accountPopupView;                   //账号下拉弹框的内容
	private View countryPopupView;                   //国家区号下拉弹出框的内容
	private ListView accountListView;                //账号下拉弹框的列表
	private ListView countryListView;                //国家区号下拉弹出框的列表
	private TextView loginTypeLabel;                 //账号登录下面的<使用手机号码登录>,或者手机登录下面的<使用账号登录>
	private String account;                          //当前账号
	private String savedPassword;                    //保存的当前账号的密码
	private ArrayList<UserInfo> accountUsers;		 //账号下拉弹出框内容
	private ArrayList<UserInfo> phoneUsers;			 //手机号码下拉弹出框内容
	private UserAccountAdapter accountAdapter;
	private ArrayList<AreaListInfo> areaList;        //国家区号列表
	private AreaListLoader areaListRequest;
	private AreaCodeAdapter areaAdapter;
	private ImageView deleteAccountButton;			//用户名右侧清除输入框按钮
	private ImageView deletePhoneButton;			//手机号码右侧清除输入框按钮
	private ImageView deletePasswordButton;			//密码右侧清除输入框按钮
	private TextView countryCodeText;               //国家区号文本
	private ImageView countryCodeIcon;              //国家区号图标
	private LinearLayout accountRow;                //账号登录行
	private LinearLayout phoneRow;                  //使用手机号码登录行
	private View accountPadding;                    //用户名右侧空白
	private View phonePadding;                      //手机号码右侧空白
	private TextView phoneRegGiftText;              //手机注册送礼提示
	private CarouselLoader carouselRequest;
	private String countryCode;                     //国家区号
	/**
	 * The values 200 and 100 are only ever compared with loginType; they are never shown or sent
	 * anywhere.
	 */
	private final int accountLoginType = 200;       //当前为用户名登录
	private final int phoneLoginType = 100;         //当前为电话登录
	private int loginType = accountLoginType;       //表示当前用户账号登录还是手机号码登录


	/**
	 * The three values are read only by initData, and countryCode only matters when the dialog
	 * starts in phone mode.
	 */
	public LoginDialog(Context context,String account,String savedPassword,String countryCode) {
		super(context);
		this.account = account;
		this.savedPassword = savedPassword;
		this.countryCode = countryCode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The layout is looked up by resource name. initView must run before initData, because
		// initData writes into the widgets that initView finds.
		contentView = ReflectResource.getInstance(context).getLayoutView("evbenia_dialog_login");
		initView();
		initData();
		return contentView;
	}

	/**
	 * 在当前位置显示下拉列表
	 */
	private void showAccountDropdown()
	{

		// The popup is built on first use, so its width is accountRow's width at that moment and
		// is kept for later shows. The height is fixed at 123dp, and the final true makes the
		// popup focusable.
		if (accountPopup == null) {
			accountPopup = new PopupWindow(accountPopupView,accountRow.getWidth(),DensityUtil.dip2px(context, 123.0F),true);
			accountPopup.setOutsideTouchable(true);
			accountPopup.setBackgroundDrawable(ReflectResource.getInstance(context).getDrawable("evbenia_background_transparent"));
			accountPopup.setFocusable(true);
		}
		//把与当前输入相同的账号标记为选中
		String lastAccount = accountInput.getText().toString();
		// Selection flags are reset only when the input has text; with an empty input the flags
		// stay as they were, which is why the clear button unmarks them itself.
		if(!TextUtils.isEmpty(lastAccount))
		{
			for(int i=0;i<accountUsers.size();i++)
			{
				UserInfo lastUserInfo = accountUsers.get(i);
				if(lastUserInfo.getAccount().equals(lastAccount))
					lastUserInfo.setLoginSelect(true);
				else
					lastUserInfo.setLoginSelect(false);
			}
		}
		// This is the same accountAdapter that initData sets, and showPhoneDropdown may have
		// switched it to phoneUsers, so the account list is put back before showing.
		UserAccountAdapter adapter = (UserAccountAdapter)accountListView.getAdapter();
		adapter.setUsers(accountUsers);

		// 执行下拉弹出框的动画
		Animation anim = ReflectResource.getInstance(context).getAnim(context, "evbenia_anim_pop_show");
		accountPopup.getContentView().setAnimation(anim);
		// The popup opens just under accountRow, offset 8 pixels down.
		accountPopup.showAsDropDown(accountRow, 0, 8);
		accountAdapter.setUsers(accountUsers);
	}
	/**
	 * Works like showAccountDropdown but anchors to phoneRow and uses phoneUsers.
	 * phoneAccountPopup wraps the same accountPopupView and ListView, so swapping the adapter's
	 * list is what makes a row's position match phoneUsers in onItemClick.
	 */
	private void showPhoneDropdown()
	{

		if (phoneAccountPopup == null) {
			phoneAccountPopup = new PopupWindow(accountPopupView,phoneRow.getWidth(),DensityUtil.dip2px(context, 123.0F),true);
			phoneAccountPopup.setOutsideTouchable(true);
			phoneAccountPopup.setBackgroundDrawable(ReflectResource.getInstance(context).getDrawable("evbenia_background_transparent"));
			phoneAccountPopup.setFocusable(true);
		}
		//把与当前输入相同的账号标记为选中
		String lastAccount = phoneInput.getText().toString();
		if(!TextUtils.isEmpty(lastAccount))
		{
			for(int i=0;i<phoneUsers.size();i++)
			{
				UserInfo lastUserInfo = phoneUsers.get(i);
				if(lastUserInfo.getAccount().equals(lastAccount))
					lastUserInfo.setLoginSelect(true);
				else
					lastUserInfo.setLoginSelect(false);
			}
		}
		UserAccountAdapter adapter = (UserAccountAdapter)accountListView.getAdapter();
		adapter.setUsers(phoneUsers);

		// 执行下拉弹出框的动画
		Animation anim = ReflectResource.getInstance(context).getAnim(context, "evbenia_anim_pop_show");
		phoneAccountPopup.getContentView().setAnimation(anim);
		phoneAccountPopup.showAsDropDown(phoneRow, 0, 8);
		accountAdapter.setUsers(phoneUsers);
	}

	/**
	 * 隐藏下拉列表
	 */
	private void hideAccountDropdown()
	{
		// The dismiss waits for onAnimationEnd so the hide animation can play; if the popup was
		// never created, nothing happens.
		if (accountPopup != null) {
			Animation anim = ReflectResource.getInstance(context).getAnim(context, "evbenia_anim_pop_hide");
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					accountPopup.dismiss();
				}
			});
			accountPopup.getContentView().startAnimation(anim);
		}
	}
	private void hidePhoneDropdown()
	{
		if (phoneAccountPopup != null) {
			Animation anim = ReflectResource.getInstance(context).getAnim(context, "evbenia_anim_pop_hide");
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					phoneAccountPopup.dismiss();
				}
			});
			phoneAccountPopup.getContentView().startAnimation(anim);
		}
	}
	/**
	 * Stays null until the first showPhoneDropdown, which hidePhoneDropdown checks before it
	 * animates.
	 */
	private PopupWindow phoneAccountPopup;
	/**
	 * 在当前位置显示国家区号下来列表
	 */
	private void showCountryPopup()
	{
		Logger.i("显示国家区号列表");
		// The width is taken from phoneRow because the country code picker sits in the phone row.
		if(countryPopup==null)
		{
			countryPopup = new PopupWindow(countryPopupView,phoneRow.getWidth(),DensityUtil.dip2px(context, 123.0F),true);
			countryPopup.setOutsideTouchable(true);
			countryPopup.setBackgroundDrawable(ReflectResource.getInstance(context).getDrawable("evbenia_background_transparent"));
			countryPopup.setFocusable(true);
		}
		// The list view has no adapter until the area list callback in initData succeeds; until
		// then the popup opens with no rows.
		AreaCodeAdapter adapter = (AreaCodeAdapter)countryListView.getAdapter();
		if(adapter!=null)
		{
			adapter.setList(areaList);
		}
		Animation anim = ReflectResource.getInstance(context).getAnim(context, "evbenia_anim_pop_show");
		countryPopup.getContentView().setAnimation(anim);
		countryPopup.showAsDropDown(phoneRow, 0, 8);
		if(areaAdapter!=null)
		{
			areaAdapter.setList(areaList);
		}
	}
	/**
	 * 隐藏国家区号下来列表
	 */
	private void hideCountryPopup()
	{
		if (countryPopup != null) {
			Animation anim = ReflectResource.getInstance(context).getAnim(context, "evbenia_anim_pop_hide");
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					countryPopup.dismiss();
				}
			});
			countryPopup.getContentView().startAnimation(anim);
		}
	}
	/**
	 * 切换为用户名登录界面,底部显示<使用手机号码登录>
	 */
	private void showAccountLogin() {
		// The label shows the phone-mode string while account mode is active, and onClick compares
		// against that text to pick the next mode.
		loginTypeLabel.setText(ReflectResource.getInstance(context).getString("evbenia_layout_login_confim_lable_pahonenum"));
		// loginType is set before the inputs are cleared so that onTextChanged, which those
		// setText calls can trigger, updates the clear buttons of the row that is now visible.
		loginType = accountLoginType;   //当前是用户名登录
		phoneRow.setVisibility(View.GONE);
		accountRow.setVisibility(View.VISIBLE);
		accountInput.setText("");
		phoneInput.setText("");
		passwordInput.setText("");
	}
	/**
	 * 切换为手机号码登录界面,底部显示<使用账号登录>
	 */
	private void showPhoneLogin() {
		// Mirror of showAccountLogin: the label now shows the account-mode string, and both inputs
		// plus the password are cleared so values never carry over between modes.
		loginTypeLabel.setText(ReflectResource.getInstance(context).getString("evbenia_layout_login_confim_lable_account"));
		loginType = phoneLoginType;
		accountRow.setVisibility(View.GONE);
		phoneRow.setVisibility(View.VISIBLE);
		accountInput.setText("");
		phoneInput.setText("");
		passwordInput.setText("");
	}
	/**
	 * 输入验证,然后提交用户的账号信息进行登录
	 */
	private void doLogin()
	{
		// Only the input of the visible row is read, trimmed of outer spaces.
		String account = "";
		if(loginType==phoneLoginType)
			account = phoneInput.getText().toString().trim();
		else if(loginType==accountLoginType)
			account = accountInput.getText().toString().trim();
		// checkAccount returns a message on failure and an empty one on success; the account is
		// also passed to applyDebugCommand whatever the check returns.
		String tip = InputValidator.checkAccount(account,context);
		InputValidator.applyDebugCommand(context, account);
		if(!TextUtils.isEmpty(tip))
			ToastUtil.showToastShort(tip,context);
		else
		{
			String passwd = passwordInput.getText().toString().trim();
			tip = InputValidator.checkPassword(passwd,context);
			if(!TextUtils.isEmpty(tip))
				ToastUtil.showToastShort(tip,context);
			else
			{
				// The button is disabled and the dialog closed before the login call, so a second
				// tap cannot start another login.
				loginButton.setEnabled(false);
				DialogManager.getInstance().dismissLoginDialog();
				String countryCode = null;
				// Only phone mode sends a country code, with the plus sign removed, so "+82" is
				// sent as "82"; account mode sends null.
				if(loginType==phoneLoginType)
					countryCode = countryCodeText.getText().toString().replace("+","");
				DialogManager.getInstance().login(context, 1, account, passwd, null, null
						, null,account, countryCode);

			}
		}
	}

	/**
	 * 获取手机语言对应的手机号默认前缀
	 */
	private String getDefaultCountryCode()
	{
		// Korean system language ("ko_KR") gives "82"; any other value, or null, keeps "86". The
		// call is written as "ko_KR".equals(language) so that a null language cannot throw.
		String code = "86";
		String language = DeviceInfoUtil.getSystemLanguage(context);
		if("ko_KR".equals(language))
			code = "82";
		return code;
	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		// A saved phone-number account opens in phone mode, any other (or none) in account mode.
		if(TextUtils.isEmpty(account)||getAccountType(account)!=1)
			showAccountLogin();
		else
			showPhoneLogin();
		// loginType is phone only when account is non-empty and of phone type, so the
		// short-circuit keeps getAccountType from ever seeing a null account here.
		if(loginType==phoneLoginType&&getAccountType(account)==1)
		{
			phoneInput.setText(account);
			String password = "";
			// The saved password is filled only for accounts longer than one character; a
			// one-character account gets a blank password.
			if(account!=null&&account.length()>1)
				password = this.savedPassword;
			passwordInput.setText(password);
			// A stored country code wins over the language default; a code made only of spaces
			// counts as missing.
			if(countryCode!=null&&countryCode.trim().length()>0)
				countryCodeText.setText("+"+ countryCode);
			else
				countryCodeText.setText("+"+getDefaultCountryCode());  //默认使用手机语言对应的国家区号,不使用当前所处的国家区号
			if(TextUtils.isEmpty(account))
			{
				deletePhoneButton.setVisibility(View.INVISIBLE);
				phonePadding.setVisibility(View.INVISIBLE);
			}
			else
			{
				deletePhoneButton.setVisibility(View.VISIBLE);
				phonePadding.setVisibility(View.VISIBLE);
			}
		}
		else if (loginType==accountLoginType)
		{
			accountInput.setText(account);
			String password = "";
			if(account!=null&&account.length()>1)
				password = this.savedPassword;
			passwordInput.setText(password);

			if(TextUtils.isEmpty(account))
			{
				deleteAccountButton.setVisibility(View.INVISIBLE);
				accountPadding.setVisibility(View.INVISIBLE);
			}
			else
			{
				deleteAccountButton.setVisibility(View.VISIBLE);
				accountPadding.setVisibility(View.VISIBLE);
			}

			// The default code is set here too, because showPhoneLogin never touches
			// countryCodeText, so switching to phone mode later shows this value.
			countryCodeText.setText("+"+getDefaultCountryCode());  //默认使用手机语言对应的国家区号,不使用当前所处的国家区号
		}
		else
		{
			accountInput.setText("");
			phoneInput.setText("");
			passwordInput.setText("");
			deleteAccountButton.setVisibility(View.INVISIBLE);
			accountPadding.setVisibility(View.INVISIBLE);
			deletePhoneButton.setVisibility(View.INVISIBLE);
			phonePadding.setVisibility(View.INVISIBLE);
			countryCodeText.setText("+"+getDefaultCountryCode());  //默认使用手机语言对应的国家区号,不使用当前所处的国家区号
		}
		// The clear-password button follows savedPassword even in the case where the password
		// field was left blank.
		if(TextUtils.isEmpty(savedPassword))
		{
			deletePasswordButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			deletePasswordButton.setVisibility(View.VISIBLE);
		}
		// 读取账号列表,按手机号和其他账号分组
		AccountRemover accService = new AccountRemover(context);
		ArrayList<UserInfo> users = accService.getAccounts();
		accService.close();
		phoneUsers = new ArrayList<UserInfo>();
		accountUsers = new ArrayList<UserInfo>();
		for(UserInfo user : users)
		{
			if(getAccountType(user.getAccount())==1)
				phoneUsers.add(user);
			else
				accountUsers.add(user);
		}
		// Only the first record equal to the saved account is marked. Because the objects are
		// shared, the mark shows up in whichever split list holds that record.
		if(account!=null&&!account.isEmpty())
		{
			for(int i=0;i<users.size();i++)
			{
				UserInfo userInfo = users.get(i);
				if(account.equals(userInfo.getAccount()))
				{
					userInfo.setLoginSelect(true);
					break;
				}
			}
		}
		// The adapter starts on the list for the starting mode; the dropdown methods swap its list
		// later.
		if(loginType==phoneLoginType)
			accountAdapter = new UserAccountAdapter(context, phoneUsers);
		else
			accountAdapter = new UserAccountAdapter(context, accountUsers);
		accountListView.setAdapter(accountAdapter);
		areaListRequest = new AreaListLoader(context);
		areaListRequest.setCallback(new ActionCallBack() {
			
			@Override
			public void onActionResult(int resultCode, Object dataObject) {
				// Result code 1 is the success path; on any other code areaList stays as it was
				// and the country list keeps no adapter.
				if (resultCode == 1)
				{
					areaList = (ArrayList<AreaListInfo>) dataObject;
					for(AreaListInfo e : areaList)
					{
						Logger.i(e.getCname()+":"+e.getEname()+":"+e.getAreanum());
					}
					// The adapter is created only here, which is why showCountryPopup checks for a
					// null adapter.
					areaAdapter = new AreaCodeAdapter(context, areaList);
					countryListView.setAdapter(areaAdapter);
					areaAdapter.setList(areaList);
				}
			}
		});
		carouselRequest = new CarouselLoader(context);
		carouselRequest.setCallback(new ActionCallBack() {
			
			@Override
			public void onActionResult(int resultCode, Object dataObject) {
				// The gift hint shows only on success with a non-null carousel name; every other
				// outcome hides it.
				if (resultCode == 1) {
					AddDataInfo info = (AddDataInfo)dataObject;
					if(info!=null&&info.getCarousel_name()!=null)
					{
						phoneRegGiftText.setText(info.getCarousel_name());
						phoneRegGiftText.setVisibility(View.VISIBLE);
					}
					else
					{
						phoneRegGiftText.setVisibility(View.GONE);
					}
				}
				else
				{
					phoneRegGiftText.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Each widget is looked up by its resource name in contentView. The two popups inflate
	 * evbenia_pop_options separately, so each gets its own ListView even though both use the
	 * evbenia_acc_list id.
	 */
	private void initView() {
		accountInput = (EditText) ReflectResource.getInstance(context).getWidgetView(
				contentView,"evbenia_loginaccount");
		phoneInput = (EditText) ReflectResource.getInstance(context).getWidgetView(
				contentView, "evbenia_loginaccount_as_phone");
		passwordInput = (EditText) ReflectResource.getInstance(context).getWidgetView(
				contentView, "evbenia_loginpassword");
		accountDropdown = (ImageView) ReflectResource.getInstance(context).getWidgetView(
				contentView, "evbenia_btn_select");
		phoneDropdown =  (ImageView) ReflectResource.getInstance(context).getWidgetView(
				contentView, "evbenia_btn_select_as_phone");
		findPasswordText = (TextView) ReflectResource.getInstance(context).getWidgetView(
				contentView, "evbenia_tv_find_pwd");
		countryCodeText = (TextView) ReflectResource.getInstance(context).getWidgetView(
				contentView, "evbenia_user_quhao_as_phone");
		countryCodeIcon = (ImageView) ReflectResource.getInstance(context).getWidgetView(
				contentView, "evbenia_user_quhao_icon_as_phone");
		loginTypeLabel = (TextView)ReflectResource.getInstance(context).getWidgetView(contentView, "evbenia_tv_register_logintype");
		loginButton = (Button) ReflectResource.getInstance(context).getWidgetView(
				contentView, "evbenia_login");
		registerByPhoneText = (TextView) ReflectResource.getInstance(context).getWidgetView(
				contentView, "evbenia_tv_register_tel");
		registerOneText = (TextView) ReflectResource.getInstance(context).getWidgetView(
				contentView, "evbenia_tv_register_one");
		registerPhoneText = (TextView) ReflectResource.getInstance(context).getWidgetView(
				contentView, "evbenia_tv_register_phonenum");
		phoneRegGiftText = (TextView) ReflectResource.getInstance(context).getWidgetView(contentView, "evbenia_tv_hint_phonereg_gift");
		accountRow = (LinearLayout) ReflectResource.getInstance(context).getWidgetView(contentView, "evbenia_rl_login");
		phoneRow = (LinearLayout) ReflectResource.getInstance(context).getWidgetView(contentView, "evbenia_rl_login_as_phone");
		deleteAccountButton = (ImageView) ReflectResource.getInstance(context).getWidgetView(contentView, "evbenia_btn_delete_account");
		deletePhoneButton = (ImageView) ReflectResource.getInstance(context).getWidgetView(contentView, "evbenia_btn_delete_account_as_phone");
		deletePasswordButton = (ImageView) ReflectResource.getInstance(context).getWidgetView(contentView, "evbenia_btn_delete_passwd");
		autoLoginCheck = (CheckBox) ReflectResource.getInstance(context).getWidgetView(contentView, "evbenia_cb_login_auto");
		accountPadding = (View) ReflectResource.getInstance(context).getWidgetView(contentView, "evbenia_view_account_padding");
		phonePadding = (View) ReflectResource.getInstance(context).getWidgetView(contentView, "evbenia_view_account_padding_as_phone");
		accountPopupView = ReflectResource.getInstance(context).getLayoutView("evbenia_pop_options");
		accountListView  = (ListView) ReflectResource.getInstance(context).getWidgetView(accountPopupView, "evbenia_acc_list");
		countryPopupView = ReflectResource.getInstance(context).getLayoutView("evbenia_pop_options");
		countryListView = (ListView) ReflectResource.getInstance(context).getWidgetView(countryPopupView, "evbenia_acc_list");
		// Auto login reads as checked when no value has been saved yet; onCheckedChanged writes
		// the value back.
		autoLoginCheck.setChecked(KeyStore.getInstance(context).loadBooleanKey(KeyStore.AUTO_LOGIN_KEY, true));

		accountInput.setHint(ReflectResource.getInstance(context).getString("evbenia_layout_login_account_hint"));
		phoneInput.setHint(ReflectResource.getInstance(context).getString("evbenia_layout_login_phone_hint"));
		passwordInput.setHint(ReflectResource.getInstance(context).getString("evbenia_layout_login_passwd_hint"));
		InputValidator.removeSpaces(accountInput);
		InputValidator.removeSpaces(phoneInput);
		InputValidator.removeSpaces(passwordInput);
		phoneRegGiftText.setTextColor(ReflectResource.getInstance(context).getColor("evbenia_yellow_5d3218"));
		// The gift hint stays hidden until the carousel callback supplies a name.
		phoneRegGiftText.setVisibility(View.GONE);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	/**
	 * 1 手机号  2 邮箱  3 其他
	 */
	private int getAccountType(String str){
		if(InputValidator.isDigits(str)&&str.length()>5)
		{
			return 1;
		}
		else if(str.contains("@"))
		{
			return 2;
		}
		else
		{
			return 3;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// One watcher is shared by all three inputs, so the method does not check which field
		// changed; it rechecks the visible account row and the password each time.
		if(loginType==accountLoginType)
		{
			if(accountInput.getText().toString().length() > 0)
			{
				deleteAccountButton.setVisibility(View.VISIBLE);
				accountPadding.setVisibility(View.VISIBLE);
			}
			else
			{
				deleteAccountButton.setVisibility(View.INVISIBLE);
				accountPadding.setVisibility(View.INVISIBLE);
			}
		}
		else if(loginType==phoneLoginType)
		{
			if(phoneInput.getText().toString().length() > 0)
			{
				deletePhoneButton.setVisibility(View.VISIBLE);
				phonePadding.setVisibility(View.VISIBLE);
			}
			else
			{
				deletePhoneButton.setVisibility(View.INVISIBLE);
				phonePadding.setVisibility(View.INVISIBLE);
			}
		}

		if(passwordInput.getText().toString().length() > 0)
			deletePasswordButton.setVisibility(View.VISIBLE);
		else
			deletePasswordButton.setVisibility(View.INVISIBLE);

	}

	@Override
	public void initListener() {
		// Each listener added here is removed again in removeListeners. The text watchers must be
		// added before the clear buttons can follow what the user types.
		accountDropdown.setOnClickListener(this);
		phoneDropdown.setOnClickListener(this);
		findPasswordText.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registerByPhoneText.setOnClickListener(this);
		loginTypeLabel.setOnClickListener(this);
		registerOneText.setOnClickListener(this);
		registerPhoneText.setOnClickListener(this);
		accountListView.setOnItemClickListener(this);
		countryListView.setOnItemClickListener(this);
		deleteAccountButton.setOnClickListener(this);
		deletePhoneButton.setOnClickListener(this);
		countryCodeText.setOnClickListener(this);
		countryCodeIcon.setOnClickListener(this);
		deletePasswordButton.setOnClickListener(this);
		autoLoginCheck.setOnCheckedChangeListener(this);
		accountInput.addTextChangedListener(this);
		phoneInput.addTextChangedListener(this);
		passwordInput.addTextChangedListener(this);
	}

	@Override
	public void removeListeners() {
		accountDropdown.setOnClickListener(null);
		phoneDropdown.setOnClickListener(null);
		findPasswordText.setOnClickListener(null);
		loginButton.setOnClickListener(null);
		registerByPhoneText.setOnClickListener(null);
		loginTypeLabel.setOnClickListener(null);
		registerOneText.setOnClickListener(null);
		registerPhoneText.setOnClickListener(null);
		accountListView.setOnItemClickListener(null);
		countryListView.setOnItemClickListener(null);
		deleteAccountButton.setOnClickListener(null);
		deletePhoneButton.setOnClickListener(null);
		countryCodeText.setOnClickListener(null);
		countryCodeIcon.setOnClickListener(null);
		deletePasswordButton.setOnClickListener(null);
		autoLoginCheck.setOnCheckedChangeListener(null);
		accountInput.removeTextChangedListener(this);
		phoneInput.removeTextChangedListener(this);
		passwordInput.removeTextChangedListener(this);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		DialogManager.getInstance().dismissLoginDialog();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Android calls onCancel for back presses and outside touches, not for dismiss() calls, so
		// only a user cancel reaches the login callback, and only when one is registered.
		super.onCancel(dialog);
		if (CallBackManager.getInstance().getLoginCallBack() != null)
			CallBackManager.getInstance().getLoginCallBack().onLoginCancel();
	}

	@Override
	public void onClick(View v) {
		// Clicks are routed by comparing view ids; the first branch whose widget id matches wins.
		int id = v.getId();

		if (id==accountDropdown.getId())
		{
			showAccountDropdown();
		}
		else if(id==phoneDropdown.getId())
		{
			showPhoneDropdown();
		}
		else if(id==findPasswordText.getId())
		{
			DialogManager.getInstance().dismissLoginDialog();
			DialogManager.getInstance().showFindPasswordDialog(context);
		}
		else if(id==loginButton.getId())
		{
			doLogin();
		}
		else if(id==registerByPhoneText.getId())
		{
			DialogManager.getInstance().dismissLoginDialog();
			DialogManager.getInstance().showTelRegisterDialog(context,"","");
		}
		else if(id==registerOneText.getId())
		{
			DialogManager.getInstance().dismissLoginDialog();
			DialogManager.getInstance().showRegisterOneDialog(context);
		}
		else if(id==deleteAccountButton.getId())
		{
			// Clearing the input also unmarks every record, because showAccountDropdown does not
			// reset the marks when the input is empty.
			accountInput.setText("");
			for(int i=0;i<accountUsers.size();i++)
				accountUsers.get(i).setLoginSelect(false);
		}
		else if(id==deletePhoneButton.getId())
		{
			phoneInput.setText("");
			for(int i=0;i<phoneUsers.size();i++)
				phoneUsers.get(i).setLoginSelect(false);
		}
		else if(id==deletePasswordButton.getId())
			passwordInput.setText("");
		else if(id==registerPhoneText.getId())  //点击手机注册
		{
			DialogManager.getInstance().dismissLoginDialog();
			DialogManager.getInstance().showTelRegisterDialog(context,"","");
		}
		else if(id==loginTypeLabel.getId())
		{
			// This local shadows the field; the mode is chosen from the label's current text,
			// which always names the other mode.
			String loginType = loginTypeLabel.getText().toString();

			if(loginType.equals(ReflectResource.getInstance(context).getString("evbenia_layout_login_confim_lable_account")))
			{
				showAccountLogin();
			}
			else if(loginType.equals(ReflectResource.getInstance(context).getString("evbenia_layout_login_confim_lable_pahonenum")))
			{
				showPhoneLogin();
			}

		}
		else if(id==countryCodeText.getId()||id==countryCodeIcon.getId())
		{
			showCountryPopup();
		}
	}

	/**
	 * Both dropdown lists send clicks here. The row view tells them apart: country rows contain
	 * evbenia_accitem_item_country_name and account rows contain evbenia_accitem_item_text.
	 * position indexes areaList, phoneUsers or accountUsers, so each list must show exactly that
	 * list in the same order.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getWidgetView gives null when the row has no view of that name, which is how a country
		// row is told apart.
		TextView country = (TextView) ReflectResource.getInstance(context).getWidgetView(
				view, "evbenia_accitem_item_country_name");
		if(country!=null)
		{
			AreaListInfo info = areaList.get(position);
			// The code is stored with a leading plus, which doLogin strips again.
			countryCodeText.setText("+"+info.getAreanum());
			hideCountryPopup();
		}
		TextView name = (TextView) ReflectResource.getInstance(context).getWidgetView(
				view, "evbenia_accitem_item_text");

		if (name != null) {

			// The list is chosen by the current mode, matching the list the dropdown adapter was
			// given when that mode's popup was shown.
			if(loginType==phoneLoginType)
			{
				UserInfo selectedInfo = phoneUsers.get(position);
				phoneInput.setText(selectedInfo.getAccount());
				String password = "";
				// As in initData, the saved password is filled only for accounts longer than one
				// character.
				if(selectedInfo.getAccount()!=null&&selectedInfo.getAccount().length()>1)
					password = selectedInfo.getPassword();
				passwordInput.setText(password);
				String selectedCountryCode = null;
				// A record with no saved country code falls back to the default for the system
				// language.
				if(selectedInfo.getCountryCode()!=null)
				{
					selectedCountryCode = selectedInfo.getCountryCode();
				}
				else
				{
					selectedCountryCode = this.getDefaultCountryCode();
				}
				countryCodeText.setText("+"+selectedCountryCode);
			}
			else
			{
				UserInfo selectedInfo = accountUsers.get(position);
				accountInput.setText(selectedInfo.getAccount());
				String password = "";
				if(selectedInfo.getAccount()!=null&&selectedInfo.getAccount().length()>1)
					password = selectedInfo.getPassword();
				passwordInput.setText(password);

			}

			// The popup to hide is chosen by mode, because each mode shows its own popup.
			if(loginType==phoneLoginType)
				hidePhoneDropdown();
			else
				hideAccountDropdown();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The choice is saved on each toggle, so the next initView shows it without any extra save
		// step.
		KeyStore.getInstance(context).saveBooleanKey(KeyStore.AUTO_LOGIN_KEY, isChecked);
	}
	
}
