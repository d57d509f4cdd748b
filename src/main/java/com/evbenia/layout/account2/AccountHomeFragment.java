/*
 * Shows the signed-in user's account page and routes taps on it to child pages. onCreateView
 * builds the widgets by resource name, wires the listeners, then starts a user-info fetch. That
 * fetch's callback copies the session token into the fetched record, stores the record in
 * UserSession and in the userInfo field, and redraws the header and badge points. onRefresh and
 * the update callback registered with CallBackManager re-run the same fetch, and all three share
 * one lazily created UserInfoLoader that onDestroy cancels and drops. A tap opens a child fragment
 * in the host activity or an external link, or for logout clears session state and notifies the
 * logout callback.
 */
package com.evbenia.layout.account2;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenia.layout.account.UserInfoLoader;
import com.evbenia.layout.activity.UserCenter$TransPluginActivity;
import com.evbenia.layout.base.BaseFragment;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.data.KeyStore;
import com.evbenia.layout.session.UserSession;
import com.evbenia.layout.callback.UpdateUserMsgCallback;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.constant.UrlConfig;
import com.evbenia.layout.fragment.gift.GiftFragment;
import com.evbenia.layout.main.HXGame;
import com.evbenia.layout.manager.ActivityManager2;
import com.evbenia.layout.manager.CallBackManager;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.manager.FloatWindowManager;
import com.evbenia.layout.manager.PointManager;
import com.evbenia.layout.manager.ProxyActivityRegistry;
import com.evbenia.layout.util.PreferenceUtil;
import com.evbenia.layout.util.ToastUtil;
import com.evbenia.layout.widget.CircleImageView;
import com.evbenia.layout.widget.SwitchView;
import com.pudding.imageloader.ImageLoader;
import com.pudding.resloader.ReflectResource;

/**
 * 用户主页面。在这里进入用户信息查看页，账号绑定，更改密码，等页面。
 */
public class AccountHomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root view inflated by layout name; every widget lookup in initView searches inside it, so it
     * must be assigned before initView runs.
     */
    private View mContentView;

    private CircleImageView headImage;
    private TextView nicknameView;
    private TextView idView;

    private TextView verifyView;
    private TextView voucherView;
    private TextView coinView;
    private TextView appView;
    private TextView rechargeView;
    private TextView mTvGift;
    private TextView bindView;
    private TextView passwordView;
    private TextView recordView;
    private TextView serviceNumView;
    private TextView serviceView;
    private TextView logoutView;
    private SwitchView loginSwitch;

    private ImageView headBgView;
    private ImageView moreView;

    private RelativeLayout headBodyLayout;
    private LinearLayout listBodyLayout;
    private RelativeLayout loginSwitchBody;

    /**
     * Created in initData, which onCreateView always runs before the first fetch can complete, so
     * refreshUserInfo finds it set.
     */
    private ImageLoader imageLoader;
    /**
     * Built in initListener and handed to every fetchUserInfo call; initData must therefore run
     * after initListener, or the first fetch would get a null callback.
     */
    private ActionCallBack actionCallback;

    /**
     * Created on first need by initData, onRefresh or refreshView, and reused by the others;
     * onDestroy cancels it and sets it to null.
     */
    private UserInfoLoader userInfoLoader;


    /**
     * Last successfully fetched record, null until the first status-1 result. The app link, the
     * service FAQ page and the edit page read it from here.
     */
    private UserInfo userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and all later widgets and drawables are resolved by string name through
        // ReflectResource rather than through generated resource ids.
        mContentView = ReflectResource.getInstance(getActivity()).getLayoutView("evbenia_fragment_account");
        // Order matters: initListener needs the widget fields from initView, and initData starts a
        // fetch that uses the callback initListener creates.
        initView();
        initListener();
        initData();
        return mContentView;
    }

    @Override
    public void onRefresh() {
        // Reuses the held loader or makes one, as refreshView does.
        if (userInfoLoader == null) {
            userInfoLoader = new UserInfoLoader(getContext());
        }
        userInfoLoader.fetchUserInfo(actionCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the pending fetch and drops the loader so a later onRefresh builds a fresh one;
        // the refresh callback is cleared so the manager no longer holds this page.
        if (null != userInfoLoader) {
            userInfoLoader.cancelTask();
            userInfoLoader = null;
        }
        CallBackManager.getInstance().setUpdateUserMsgCallback(null);
    }

    private void initView() {
        // Only needed here to set the version text, so it stays a local rather than a field.
        TextView versionView = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_account_tv_platsdk_version");


        verifyView = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_account_tv_account_main_verify");
        nicknameView = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_account_tv_account_main_nickname");
        idView = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_account_tv_account_main_id");
        coinView = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_account_tv_account_main_nb");
        appView = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_account_tv_account_main_app");
        rechargeView = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_account_tv_account_main_cz");
        voucherView = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_account_tv_account_main_djq");
        mTvGift = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_account_tv_account_main_gift");
        bindView = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_account_tv_account_main_bind");
        passwordView = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_account_tv_account_main_pasd");
        recordView = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_account_tv_account_main_czjl");
        serviceView = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_account_tv_account_main_server");
        serviceNumView = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_account_tv_account_main_server_num");
        loginSwitchBody = (RelativeLayout) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_account_rlay_account_main_loginswitchbody");
        logoutView = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_account_tv_account_main_logout");
        headBgView = (ImageView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_account_iv_account_main_head_bg");
        headImage = (CircleImageView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView,
                "evbenia_account_iv_account_main_head");
        moreView = (ImageView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_account_iv_account_main_more");

        headBodyLayout = (RelativeLayout) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_account_rlay_account_main_headbody");
        listBodyLayout = (LinearLayout) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_account_llay_account_main_listbody");


        loginSwitch = (SwitchView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_account_sw_account_main_loginswitch");

        // Backgrounds and images are assigned in code because these drawables are looked up by
        // name at runtime rather than referenced from the layout.
        coinView.setBackgroundDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_view_bg_radius_ffba17"));
        listBodyLayout.setBackgroundDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_view_bg_radius_ffffff"));
        logoutView.setBackgroundDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_background_login_button_nomal"));

        headBgView.setImageDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_view_bg_ring_ffffff"));
        moreView.setImageDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_ic_more"));

        //设置一系列图标的固定大小
        Drawable appDrawable = ReflectResource.getInstance(getContext()).getDrawable("evbenia_ic_account_main_icon_app");
        // setCompoundDrawables does not size the drawable itself, so its bounds are set to the
        // minimum size first, or the icon would draw with empty bounds.
        appDrawable.setBounds(0, 0, appDrawable.getMinimumWidth(), appDrawable.getMinimumHeight());
        appView.setCompoundDrawables(null, appDrawable, null, null);

        Drawable czDrawable = ReflectResource.getInstance(getContext()).getDrawable("evbenia_ic_account_main_icon_cz");
        czDrawable.setBounds(0, 0, czDrawable.getMinimumWidth(), czDrawable.getMinimumHeight());
        rechargeView.setCompoundDrawables(null, czDrawable, null, null);


        Drawable djqDrawable = ReflectResource.getInstance(getContext()).getDrawable("evbenia_ic_account_main_icon_djq");
        djqDrawable.setBounds(0, 0, djqDrawable.getMinimumWidth(), djqDrawable.getMinimumHeight());
        voucherView.setCompoundDrawables(null, djqDrawable, null, null);

        Drawable giftDrawable = ReflectResource.getInstance(getContext()).getDrawable("evbenia_ic_account_main_icon_gift");
        giftDrawable.setBounds(0, 0, giftDrawable.getMinimumWidth(), giftDrawable.getMinimumHeight());
        mTvGift.setCompoundDrawables(null, giftDrawable, null, null);

        // One drawable instance serves as the trailing arrow on the bind, password, record and, in
        // two branches below, service rows.
        Drawable moreDrawable = ReflectResource.getInstance(getContext()).getDrawable("evbenia_ic_more");
        moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
        bindView.setCompoundDrawables(null, null, moreDrawable, null);
        passwordView.setCompoundDrawables(null, null, moreDrawable, null);
        recordView.setCompoundDrawables(null, null, moreDrawable, null);

        // Three cases: empty shows the arrow and hides the number; a value starting with "http" or
        // "HTTP" also shows the arrow with the number hidden; any other value, such as a phone
        // number, is trimmed and shown as text with no arrow. onClick repeats the same test.
        String serviceStr = UserSession.getConfig().getCustomerServiceForUser();
        if (TextUtils.isEmpty(serviceStr)) {
            serviceView.setCompoundDrawables(null, null, moreDrawable, null);
            serviceNumView.setVisibility(View.GONE);
        } else {
            if (serviceStr.startsWith("http") || serviceStr.startsWith("HTTP")) {
                serviceView.setCompoundDrawables(null, null, moreDrawable, null);
                serviceNumView.setVisibility(View.GONE);
                serviceNumView.setText(serviceStr.trim());
            } else {
                serviceNumView.setVisibility(View.VISIBLE);
                serviceNumView.setText(serviceStr.trim());
            }
        }

        // Only an exact "0" hides the recharge row; "1", empty, null or any other value such as
        // "2" leaves it visible.
        String coinVisibility = UserSession.getConfig().getCoinVisibility();
        if (!TextUtils.isEmpty(coinVisibility) && "1".equals(coinVisibility)) {
            rechargeView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(coinVisibility) && "0".equals(coinVisibility)) {
            rechargeView.setVisibility(View.GONE);
        } else {
            rechargeView.setVisibility(View.VISIBLE);
        }

        // Same rule as the coin flag: only "0" hides the voucher row.
        String voucherVisibility = UserSession.getConfig().getVoucherVisibility();
        if (!TextUtils.isEmpty(voucherVisibility) && "1".equals(voucherVisibility)) {
            voucherView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(voucherVisibility) && "0".equals(voucherVisibility)) {
            voucherView.setVisibility(View.GONE);
        } else {
            voucherView.setVisibility(View.VISIBLE);
        }


        // The login-switch row is shown only when the real-name flag in UrlConfig is on.
        if (UrlConfig.isRealNameEnabled) {
            loginSwitchBody.setVisibility(View.VISIBLE);
        } else {
            loginSwitchBody.setVisibility(View.GONE);
        }

        versionView.setText("v2.2");


    }

    private void initListener() {

        verifyView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        idView.setOnClickListener(this);
        coinView.setOnClickListener(this);
        appView.setOnClickListener(this);
        rechargeView.setOnClickListener(this);
        voucherView.setOnClickListener(this);
        mTvGift.setOnClickListener(this);
        bindView.setOnClickListener(this);
        passwordView.setOnClickListener(this);
        recordView.setOnClickListener(this);
        serviceView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        headImage.setOnClickListener(this);
        moreView.setOnClickListener(this);

        // Each toggle first saves the new value under KEY_LOGIN_SWITCH and then sets the switch to
        // match, so the stored value and the shown state stay the same.
        loginSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOff() {
                KeyStore.getInstance(getContext()).saveBooleanKey(KeyStore.KEY_LOGIN_SWITCH, false);
                loginSwitch.setState(false);
            }

            @Override
            public void toggleToOn() {
                KeyStore.getInstance(getContext()).saveBooleanKey(KeyStore.KEY_LOGIN_SWITCH, true);
                loginSwitch.setState(true);
            }
        });

        actionCallback = new ActionCallBack() {
            @Override
            public void onActionResult(int status, Object obj) {
                // Only status 1 is handled; any other status leaves the page and session
                // unchanged. A result is also dropped if the session user has been cleared, for
                // example by logout, while the fetch ran.
                if (status == 1) {
                    if (UserSession.getUserInfo() != null) {
                        UserInfo fetchedInfo = (UserInfo) obj;
                        // The fetched record replaces the session user, so the current session
                        // token is copied into it first; without this the session would hold a
                        // record without that token.
                        fetchedInfo.setToken(UserSession.getUserInfo().getToken());
                        UserSession.setUserInfo(fetchedInfo);
                        userInfo = fetchedInfo;
                        refreshUserInfo(fetchedInfo);
                    }

                }

            }
        };



        // Registered so other parts of the program can ask this page to reload; the UserInfo
        // argument is not used, and the data is fetched again instead. onDestroy clears this
        // registration.
        CallBackManager.getInstance().setUpdateUserMsgCallback(new UpdateUserMsgCallback() {
            @Override
            public void refreshView(UserInfo obj) {
                if (null == userInfoLoader) {
                    userInfoLoader = new UserInfoLoader(getContext());
                }
                userInfoLoader.fetchUserInfo(actionCallback);
            }
        });


    }

    private void initData() {

        // Takes the shared loader instance with the two arguments it is given here;
        // refreshUserInfo uses it to fetch the avatar.
        imageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);


        // The switch starts in the stored state, defaulting to on when nothing has been saved yet.
        loginSwitch.setState(KeyStore.getInstance(getContext()).loadBooleanKey(KeyStore.KEY_LOGIN_SWITCH, true));

        if (null == userInfoLoader) {
            userInfoLoader = new UserInfoLoader(getContext());
        }
        // First fetch; its result arrives through actionCallback, which calls refreshUserInfo.
        userInfoLoader.fetchUserInfo(actionCallback);

    }

    private void refreshUserInfo(UserInfo info) {
        // The result can arrive after the fragment has left its activity, when getContext returns
        // null; the whole update is skipped in that case.
        if (isAdded()) {
            // The default head is set first so it shows until the image loader replaces it with
            // the avatar.
            headImage.setImageDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_ic_account_main_default_head"));
            imageLoader.loadImage(info.getAvatarPicture(), headImage, true);
            // Falls back to the user name only when the nickname is null; an empty nickname is
            // shown as it is.
            nicknameView.setText(null != info.getNikeName() ? info.getNikeName() : info.getUserName());
            idView.setText(info.getUserName());
            // The label string is followed by the number, or by "0" when the record has no such
            // object.
            if (info.getPTB() != null) {
                coinView.setText(ReflectResource.getInstance(getContext()).getString("hxgame_java_fragment_account_home_coin") + info.getPTB().getPTBNum());
            } else {
                coinView.setText(ReflectResource.getInstance(getContext()).getString("hxgame_java_fragment_account_home_coin") + "0");
            }

            // Counts as verified only when both the verified data and its identity card are
            // non-null; otherwise the "no" text and background are used.
            if (info.getVerifiedData() != null && info.getVerifiedData().getIdentityCard() != null) {
                verifyView.setText(ReflectResource.getInstance(getContext()).getString("hxgame_java_fragment_account_home_renzheng"));
                verifyView.setBackgroundDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_ic_account_main_verify_yes"));
            } else {
                verifyView.setText(ReflectResource.getInstance(getContext()).getString("hxgame_java_fragment_account_home_renzheng_no"));
                verifyView.setBackgroundDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_ic_account_main_verify_no"));
            }


            // All three points are cleared first so a flag that turned "0" since the last fetch
            // switches its point off.
            PointManager.getInstance().updateAll(false,false,false);

            // Any value other than exactly "0", including null, turns the point on; for example, a
            // null hasGift lights the first point. The two checks below follow the same rule.
            if (!"0".equals(info.getHasGift())) {
                PointManager.getInstance().updateFirst(true);
            }

            if (!"0".equals(info.getHasActivity())) {
                PointManager.getInstance().updateSecond(true);
            }

            if (!"0".equals(info.getHasMessage())) {
                PointManager.getInstance().updateThird(true);
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Views are matched by comparing ids against each field's id. Every navigation branch
        // casts the host activity to UserCenter$TransPluginActivity, so this page must be hosted
        // by that activity type.
        int id = view.getId();
        if (id == verifyView.getId()) {
            AccountVerifyFragment accountVerifyFragment = new AccountVerifyFragment();
            ((UserCenter$TransPluginActivity) getActivity()).goChildFragmentForword(accountVerifyFragment);
        } else if (id == nicknameView.getId()) {

        } else if (id == idView.getId()) {

        } else if (id == coinView.getId()) {

        } else if (id == appView.getId()) {
            // Does nothing until a record has been fetched. The trimmed Android link must be
            // longer than 7 characters, so a 7-character value shows the toast instead, and the
            // untrimmed value is what gets parsed.
            if (userInfo != null) {
                if (null != userInfo.getAppUrl()
                        && null != userInfo.getAppUrl().getAndroid()
                        && userInfo.getAppUrl().getAndroid().trim().length() > 7) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(userInfo.getAppUrl().getAndroid()));
                        startActivity(intent);
                    } catch (Exception e) {
                        // A failure to start the view intent, such as when no activity handles the
                        // link, is caught and only printed.
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showToastShort(ReflectResource.getInstance(getContext()).getString("hxgame_java_fragment_account_home_other_no"), getActivity());
                }
            }
        } else if (id == rechargeView.getId()) {
            // Appends the session user's name as a query parameter when it is non-empty; for
            // example, the user "abc" gives mobileUrl followed by "?username=abc".
            String mobileUrl = UrlConfig.mobileUrl;
            if (!TextUtils.isEmpty(UserSession.getUserInfo().getUserName())) {
                mobileUrl += "?username=" + UserSession.getUserInfo().getUserName();
            }
            if (null != mobileUrl) {
                WebRechargeFragment rechargeFragment = new WebRechargeFragment(mobileUrl);
                ((UserCenter$TransPluginActivity) getActivity()).goChildFragmentForword(rechargeFragment);
            }
        } else if (id == voucherView.getId()) {
            VoucherFragment voucherFragment = new VoucherFragment();
            ((UserCenter$TransPluginActivity) getActivity()).goChildFragmentForword(voucherFragment);
        } else if (id == mTvGift.getId()) {
            GiftFragment giftFragment = new GiftFragment();
            ((UserCenter$TransPluginActivity) getActivity()).goChildFragmentForword(giftFragment);
        } else if (id == bindView.getId()) {
            BindEmailFragment bindEmailFragment = new BindEmailFragment();
            ((UserCenter$TransPluginActivity) getActivity()).goChildFragmentForword(bindEmailFragment);
        } else if (id == passwordView.getId()) {
            ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
            ((UserCenter$TransPluginActivity) getActivity()).goChildFragmentForword(changePasswordFragment);
        } else if (id == recordView.getId()) {
            RechargeRecordFragment rechargeRecordFragment = new RechargeRecordFragment();
            ((UserCenter$TransPluginActivity) getActivity()).goChildFragmentForword(rechargeRecordFragment);
        } else if (id == serviceView.getId()) {
            // Read again at tap time using the same test as initView: empty opens the FAQ page
            // with the current record, which may still be null, and an http link opens the chat
            // page. Any other value is shown only as the number text and is not acted on.
            String serviceStr = UserSession.getConfig().getCustomerServiceForUser();

            if (TextUtils.isEmpty(serviceStr)) {
                AccountFaqFragment faqFragment = new AccountFaqFragment(userInfo);
                ((UserCenter$TransPluginActivity) getActivity()).goChildFragmentForword(faqFragment);
            } else {
                if (serviceStr.startsWith("http") || serviceStr.startsWith("HTTP")) {
                    ServiceChatFragment serviceWebFragment = new ServiceChatFragment(serviceStr);
                    ((UserCenter$TransPluginActivity) getActivity()).goChildFragmentForword(serviceWebFragment);
                }
            }
        } else if (id == logoutView.getId()) {
            // The steps run only when the dialog's confirm listener fires, not when the logout row
            // is tapped.
            DialogManager.getInstance().showLogoutDialog(getActivity(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Closes both activity registries, clears both session users, dismisses
                    // dialogs and removes floating views before the host is told about the logout.
                    ActivityManager2.getInstance().finishAll();
                    HXGame.setIsRequestFloatPermission(false);
                    UserSession.setUserInfo(null);
                    UserSession.setAltUserInfo(null);
                    ProxyActivityRegistry.getInstance().finishAll();
                    DialogManager.getInstance().dismissDialogs();

                    FloatWindowManager.getInstance().removeAllViews();

                    // Saves false under "isNoAutoLogin" in preferences.
                    PreferenceUtil.getInstance(getActivity()).saveBooleanKey("isNoAutoLogin", false);

                    // The logout callback is optional and is called last, after all local state
                    // above has been cleared.
                    if (null != CallBackManager.getInstance().getLogoutCallBack()) {
                        CallBackManager.getInstance().getLogoutCallBack().onLogout();
                    }

                }
            });
        } else if (id == headImage.getId() || id == moreView.getId()) {
            // Tapping the head or the more icon opens the edit page only once a record has been
            // fetched.
            if (userInfo != null) {
                AccountEditFragment editFragment = new AccountEditFragment();
                Bundle bundle = new Bundle();
                // The record is passed as a Serializable under this key; the edit page must read
                // it back with the same key.
                bundle.putSerializable("usercenter_to_usereditview_bundle", userInfo);
                editFragment.setArguments(bundle);
                ((UserCenter$TransPluginActivity) getActivity()).goChildFragmentForword(editFragment);
            }
        }

    }
}
