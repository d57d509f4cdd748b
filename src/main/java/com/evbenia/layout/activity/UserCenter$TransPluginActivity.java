/*
 * Hosts a four-page vertical pager (account, gift, HD, message) with a matching tab row, a shared
 * text-input bar and red-dot markers, all built from named resources in onCreate. Tab taps and
 * page swipes meet in setIndexSelected and onPageSelected, which keep mIndex, the pager position
 * and the tab states in step. Process-wide singletons (PointManager, OfflineRewardManager,
 * CallBackManager) push marker and visibility changes in through callbacks registered here, and
 * receive keyboard, send and activity-result events back. A stack of InputSettingInfo entries
 * decides how the keyboard helpers are switched on or off as pages and child screens come and go.
 * Callbacks are registered in onCreate and cleared in onDestroy.
 */
package com.evbenia.layout.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenia.layout.adapter.FragmentTabAdapter;
import com.evbenia.layout.base.BaseActivity;
import com.evbenia.layout.base.BaseViewPagerFragment;
import com.evbenia.layout.bean.InputSettingInfo;
import com.evbenia.layout.bean.MessageInfoBean;
import com.evbenia.layout.bean.ScreenType;
import com.evbenia.layout.callback.function.OfflineRewardCallBack;
import com.evbenia.layout.callback.function.PointCallBack;
import com.evbenia.layout.constant.UrlConfig;
import com.evbenia.layout.account2.AccountMainFragment;
import com.evbenia.layout.fragment.gift.GiftMainFragment;
import com.evbenia.layout.fragment.hd.HdMainFragment;
import com.evbenia.layout.fragment.message.MessageInfoFragment;
import com.evbenia.layout.fragment.message.MessageMainFragment;
import com.evbenia.layout.manager.ActivityLauncher;
import com.evbenia.layout.manager.CallBackManager;
import com.evbenia.layout.manager.OfflineRewardManager;
import com.evbenia.layout.manager.PointManager;
import com.evbenia.layout.util.AndroidBug5497Workaround;
import com.evbenia.layout.util.DeviceInfoUtil;
import com.evbenia.layout.util.SoftKeyBoardListener;
import com.evbenia.layout.util.ToastUtil;
import com.evbenia.layout.widget.VerticalViewPager;
import com.pudding.resloader.ReflectResource;

import java.util.ArrayList;

/**
 * Activity that owns the pager and its fragments, forwards child navigation to the fragment of the
 * current tab, and handles clicks for the tab row, the backdrop, the input bar and the send
 * button.
 */
public class UserCenter$TransPluginActivity extends BaseActivity implements
					View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    
    /**
     * Intent extra key read by autoDump; its string value chooses which page or child screen to
     * open shortly after creation.
     */
    public static final String TAG_DUMP = "JUMP_TO";
    
    public static final String TAG_DUMP_HD_HOME = "HDHomeFragment";
    
    public static final String TAG_DUMP_MESSAGE_HOME = "MessageHomeFragment";
    
    public static final String TAG_DUMP_MESSAGE_INFO = "MessageInfoFragment";
    /**
     * Intent extra key for the Serializable MessageInfoBean that is passed to MessageInfoFragment
     * when the jump value is TAG_DUMP_MESSAGE_INFO.
     */
    public static final String TAG_DUMP_MESSAGE_INFO_DATA = "MessageInfoFragment_data";
    
    public static final String TAG_DUMP_GIFT_HOME = "GiftHomeFragment";
    
    /**
     * Used as a stack of input modes: the last element is the active one, index 0 holds the base
     * mode 0 added in initData, and set*InputSetting pushes while cancel*InputSetting pops.
     */
    public ArrayList<InputSettingInfo> settingInfos;
    
    /**
     * Created in initListener, so it is still null during initView and initData; every
     * input-setting method checks for that and does nothing until it exists.
     */
    public AndroidBug5497Workaround mAndroidBug5497Workaround;
    
    // 软键盘事件监听类
    public SoftKeyBoardListener mSoftKeyBoardListener;
    
    private View mContentView;
    
    private View mValidView;
    
    private View mRootView;
    
    private AccountMainFragment mAccountMainFragment;
    
    private GiftMainFragment mGiftMainFragment;
    
    private HdMainFragment mHdMainFragment;
    
    private MessageMainFragment mMessageMainFragment;
    
    private ArrayList<Fragment> mFragments;
    
    private FragmentTabAdapter mFragmentViewPagerAdapter;
    
    private VerticalViewPager mVerticalViewPager;
    
    /**
     * Index of the page last chosen through setIndexSelected; it starts at 0 to match the pager's
     * first page and drives the switch in the goChild* methods.
     */
    private int mIndex = 0;
    
    // -----------输入框数据和点击事件----------
    // 输入框布局
    private RelativeLayout mLayoutInput;
    
    private EditText mEtInput;
    
    private TextView mTvSend;
    
    // 头部菜单
    
    private RelativeLayout mLayoutAccount;
    
    private TextView mTvImageAccount;
    
    private TextView mTvAccount;
    
    private RelativeLayout mLayoutGift;
    
    private TextView mTvImageGift;
    
    private TextView mTvGift;
    
    private ImageView mImgPointGift;
    
    private RelativeLayout mLayoutHD;
    
    private TextView mTvImageHD;
    
    private TextView mTvHD;
    
    private ImageView mImgPointHD;
    
    private RelativeLayout mLayoutMsg;
    
    private TextView mTvImageMsg;
    
    private TextView mTvMsg;
    
    private ImageView mImgPointMsg;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps below run in a fixed order: the views must exist before the fragments are
        // attached to the pager, the listeners need both, and autoDump posts work that assumes all
        // of them are ready.
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(
                            ReflectResource.getInstance(this).getDrawable("evbenia_background_transparent"));
        mContentView = ReflectResource.getInstance(this).getLayoutView("evbenia_activity_user_center");
        setContentView(mContentView);
        // initData calls setNomalInputSetting before initListener has created the keyboard
        // helpers, so during onCreate that call only pushes nothing and returns; the helpers are
        // first adjusted when a page is selected.
        initView();
        initData();
        initFragment();
        initListener();
        autoDump();
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The singletons outlive this activity and their callbacks are anonymous inner classes
        // that hold this instance and its views, so each one is set to null here to drop those
        // references.
        DeviceInfoUtil.hideSoftInput(this, mContentView);
        CallBackManager.getInstance().setInputListener(null);
        CallBackManager.getInstance().setDefaultInputListener(null);
        PointManager.getInstance().setFirstCallBack(null);
        PointManager.getInstance().setSecondCallBack(null);
        PointManager.getInstance().setThirdCallBack(null);
        OfflineRewardManager.getInstance().setCallBack(null);
        CallBackManager.getInstance().setWebPicSelectCallBack(null);
    }
    
    private void initView() {
        mValidView = ReflectResource.getInstance(this).getWidgetView(mContentView, "evbenia_user_layout_all_content");
        mRootView = ReflectResource.getInstance(this).getWidgetView(mContentView, "evbenia_user_layout_decor_view");
        // 设置validView高度
        WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        // 设备的宽度
        int displayWidth = windowManager.getDefaultDisplay().getWidth();
        // 设备的高度
        int displayHeight = windowManager.getDefaultDisplay().getHeight();
        // Height of the content area is set from the shorter screen side. Example: a 1080 by 2340
        // display gives 1080 when full screen or in portrait mode, and 1080 minus the status bar
        // height (say 63, giving 1017) when not full screen and landscape.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mValidView.getLayoutParams();
        if (UrlConfig.isFullScreen) {
            if (displayHeight <= displayWidth) {
                layoutParams.height = displayHeight;
            } else {
                layoutParams.height = displayWidth;
            }
        } else {
            // 根据屏幕方向调整显示内容高度
            // 系统状态栏高度
            int statusBarHeight = 0;
            // 获取状态栏高度的资源id
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the platform has no status_bar_height dimension, in
            // which case the height stays 0 and nothing is subtracted.
            if (resourceId > 0) {
                // 根据资源ID获取响应的尺寸值
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            // Only the landscape, non-full-screen case subtracts the status bar; portrait uses the
            // raw shorter side just like full screen.
            if (UrlConfig.screenOrientation == ScreenType.SCREEN_LAND) {
                if (displayHeight <= displayWidth) {
                    layoutParams.height = displayHeight - statusBarHeight;
                } else {
                    layoutParams.height = displayWidth - statusBarHeight;
                }
            } else {
                if (displayHeight <= displayWidth) {
                    layoutParams.height = displayHeight;
                } else {
                    layoutParams.height = displayWidth;
                }
            }
        }
        mValidView.setLayoutParams(layoutParams);
        mVerticalViewPager = (VerticalViewPager)ReflectResource.getInstance(this).getWidgetView(mContentView, "evbenia_user_view_pager_user_center");
        // With four pages, a limit of 4 keeps every page alive, so a fragment's state and its
        // loadData results survive switching tabs.
        mVerticalViewPager.setOffscreenPageLimit(4);
        mLayoutInput = (RelativeLayout)ReflectResource.getInstance(this).getWidgetView(mContentView, "evbenia_user_layout_input");
        mEtInput = (EditText)ReflectResource.getInstance(this).getWidgetView(mContentView, "evbenia_user_layout_et_msg_detail_input");
        mTvSend = (TextView)ReflectResource.getInstance(this).getWidgetView(mContentView, "evbenia_user_layout_tv_msg_detail_send");
        
        // 账号
        mLayoutAccount = (RelativeLayout)ReflectResource.getInstance(this).getWidgetView(mContentView, "evbenia_user_layout_tab_account");
        mTvImageAccount = (TextView)ReflectResource.getInstance(this).getWidgetView(mContentView, "evbenia_user_img_account");
        mTvAccount = (TextView)ReflectResource.getInstance(this).getWidgetView(mContentView, "evbenia_user_tv_account");
        // 礼包
        mLayoutGift = (RelativeLayout)ReflectResource.getInstance(this).getWidgetView(mContentView, "evbenia_user_layout_tab_gift");
        mTvImageGift = (TextView)ReflectResource.getInstance(this).getWidgetView(mContentView, "evbenia_user_img_gift");
        mTvGift = (TextView)ReflectResource.getInstance(this).getWidgetView(mContentView, "evbenia_user_tv_gift");
        mImgPointGift = (ImageView)ReflectResource.getInstance(this).getWidgetView(mContentView, "evbenia_user_img_point_gift");
        // 活动
        mLayoutHD = (RelativeLayout)ReflectResource.getInstance(this).getWidgetView(mContentView, "evbenia_user_layout_tab_huodong");
        mTvImageHD = (TextView)ReflectResource.getInstance(this).getWidgetView(mContentView, "evbenia_user_img_huodong");
        mTvHD = (TextView)ReflectResource.getInstance(this).getWidgetView(mContentView, "evbenia_user_tv_huodong");
        mImgPointHD = (ImageView)ReflectResource.getInstance(this).getWidgetView(mContentView, "evbenia_user_img_point_huodong");
        // 消息
        mLayoutMsg = (RelativeLayout)ReflectResource.getInstance(this).getWidgetView(mContentView, "evbenia_user_layout_tab_msg");
        mTvImageMsg = (TextView)ReflectResource.getInstance(this).getWidgetView(mContentView, "evbenia_user_img_msg");
        mTvMsg = (TextView)ReflectResource.getInstance(this).getWidgetView(mContentView, "evbenia_user_tv_msg");
        mImgPointMsg = (ImageView)ReflectResource.getInstance(this).getWidgetView(mContentView, "evbenia_user_img_point_msg");
        
        // 礼包红点
        if (PointManager.getInstance().isFirstVisible()) {
            mImgPointGift.setVisibility(View.VISIBLE);
        } else {
            mImgPointGift.setVisibility(View.GONE);
        }
        // 活动红点
        if (PointManager.getInstance().isSecondVisible()) {
            mImgPointHD.setVisibility(View.VISIBLE);
        } else {
            mImgPointHD.setVisibility(View.GONE);
        }
        // 消息红点
        if (PointManager.getInstance().isThirdVisible()) {
            mImgPointMsg.setVisibility(View.VISIBLE);
        } else {
            mImgPointMsg.setVisibility(View.GONE);
        }
        // 挂机奖励
        mLayoutHD.setVisibility(OfflineRewardManager.getInstance().hasOfflineRewardUrl() ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Seeds the input-mode stack with the base mode 0 so restoreInputSetting always has an entry
     * to fall back on.
     */
    private void initData() {
        settingInfos = new ArrayList<InputSettingInfo>();
        settingInfos.add(new InputSettingInfo(0));
        setNomalInputSetting();
    }
    
    /**
     * The order of this list fixes the page indexes 0 to 3 used by onPageSelected, onClick and the
     * goChild* switches; reordering it breaks the casts in those methods.
     */
    private void initFragment() {
        mAccountMainFragment = new AccountMainFragment();
        mGiftMainFragment = new GiftMainFragment();
        mHdMainFragment = new HdMainFragment();
        mMessageMainFragment = new MessageMainFragment();
        mFragments = new ArrayList<Fragment>();
        mFragments.add(mAccountMainFragment);
        mFragments.add(mGiftMainFragment);
        mFragments.add(mHdMainFragment);
        mFragments.add(mMessageMainFragment);
        mFragmentViewPagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        // An empty title list is passed because the tabs are separate views rather than pager
        // titles.
        mFragmentViewPagerAdapter.setFragments(mFragments, new ArrayList<String>());
        mVerticalViewPager.setAdapter(mFragmentViewPagerAdapter);
        
    }
    
    /**
     * Returns early when the index is unchanged, which stops the loop where setCurrentItem fires
     * onPageSelected, which calls performClick, which calls back into this method.
     */
    private void setIndexSelected(int index) {
        if (mIndex == index) {
            return;
        }
        // mIndex is written before setCurrentItem so the re-entrant call from onPageSelected sees
        // the new value and returns at once. Example: tapping the gift tab sets mIndex from 0 to
        // 1, moves the pager to 1, and the callback's clickGift then stops at the equality check.
        mIndex = index;
        mVerticalViewPager.setCurrentItem(mIndex);
    }
    
    /**
     * The chosen tab's icon, label and layout are disabled and the other three tabs enabled; the
     * enabled flag marks which tab is selected. clickGift and clickMsg follow the same pattern for
     * indexes 1 and 3.
     */
    private void clickAccount() {
        mTvImageAccount.setEnabled(false);
        mTvAccount.setEnabled(false);
        mLayoutAccount.setEnabled(false);
        mTvImageGift.setEnabled(true);
        mTvGift.setEnabled(true);
        mLayoutGift.setEnabled(true);
        mTvImageHD.setEnabled(true);
        mTvHD.setEnabled(true);
        mLayoutHD.setEnabled(true);
        mTvImageMsg.setEnabled(true);
        mTvMsg.setEnabled(true);
        mLayoutMsg.setEnabled(true);
        setIndexSelected(0);
    }
    
    private void clickGift() {
        mTvImageAccount.setEnabled(true);
        mTvAccount.setEnabled(true);
        mLayoutAccount.setEnabled(true);
        mTvImageGift.setEnabled(false);
        mTvGift.setEnabled(false);
        mLayoutGift.setEnabled(false);
        mTvImageHD.setEnabled(true);
        mTvHD.setEnabled(true);
        mLayoutHD.setEnabled(true);
        mTvImageMsg.setEnabled(true);
        mTvMsg.setEnabled(true);
        mLayoutMsg.setEnabled(true);
        setIndexSelected(1);
    }
    
    /**
     * Unlike the other tabs, this one opens a separate page through ActivityLauncher and changes
     * neither mIndex, the pager nor any tab state.
     */
    private void clickHD() {
    	ActivityLauncher.launchHdPage(this); 
        
    }
    
    private void clickMsg() {
        mTvImageAccount.setEnabled(true);
        mTvAccount.setEnabled(true);
        mLayoutAccount.setEnabled(true);
        mTvImageGift.setEnabled(true);
        mTvGift.setEnabled(true);
        mLayoutGift.setEnabled(true);
        mTvImageHD.setEnabled(true);
        mTvHD.setEnabled(true);
        mLayoutHD.setEnabled(true);
        mTvImageMsg.setEnabled(false);
        mTvMsg.setEnabled(false);
        mLayoutMsg.setEnabled(false);
        setIndexSelected(3);
    }
    
    private void initListener() {
        
        // 初始化适配键盘遮挡
        // 绑定View防止软键盘遮挡控件
        mAndroidBug5497Workaround = new AndroidBug5497Workaround(this);
        // 初始化软键盘监听
        mSoftKeyBoardListener = new SoftKeyBoardListener(this);
        // Keyboard events go to the current input listener when one is set, otherwise to the
        // default one, and are dropped when both are null.
        mSoftKeyBoardListener.setListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            
            @Override
            public void keyBoardShow(int height) {
                if (CallBackManager.getInstance().getCurrentInputListener() != null) {
                    CallBackManager.getInstance().getCurrentInputListener().keyBoardShow(height);
                } else if (CallBackManager.getInstance().getDefaultInputListener() != null) {
                    CallBackManager.getInstance().getDefaultInputListener().keyBoardShow(height);
                }
            }
            
            @Override
            public void keyBoardHide(int height) {
                // When the keyboard closes, the input bar is hidden first, before the listener is
                // told.
                hideInputView();
                if (CallBackManager.getInstance().getCurrentInputListener() != null) {
                    CallBackManager.getInstance().getCurrentInputListener().keyBoardHide(height);
                } else if (CallBackManager.getInstance().getDefaultInputListener() != null) {
                    CallBackManager.getInstance().getDefaultInputListener().keyBoardHide(height);
                }
            }
        });
        // Each marker callback wraps its visibility change in runOnUiThread so the view is touched
        // on the UI thread whichever thread the manager calls from; the second and third callbacks
        // work the same way for the HD and message dots.
        PointManager.getInstance().setFirstCallBack(new PointCallBack() {
            
            @Override
            public void show(Object data) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        mImgPointGift.setVisibility(View.VISIBLE);
                    }
                });
                
            }
            
            @Override
            public void hide(Object data) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        mImgPointGift.setVisibility(View.GONE);
                    }
                });
                
            }
        });
        PointManager.getInstance().setSecondCallBack(new PointCallBack() {
            
            @Override
            public void show(Object data) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        mImgPointHD.setVisibility(View.VISIBLE);
                    }
                });
                
            }
            
            @Override
            public void hide(Object data) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        mImgPointHD.setVisibility(View.GONE);
                    }
                });
                
            }
        });
        PointManager.getInstance().setThirdCallBack(new PointCallBack() {
            
            @Override
            public void show(Object data) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        mImgPointMsg.setVisibility(View.VISIBLE);
                    }
                });
                
            }
            
            @Override
            public void hide(Object data) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        mImgPointMsg.setVisibility(View.GONE);
                    }
                });
                
            }
        });
        // Shows or hides the whole HD tab, matching the initial check on hasOfflineRewardUrl in
        // initView.
        OfflineRewardManager.getInstance().setCallBack(new OfflineRewardCallBack() {
            
            @Override
            public void show() {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        mLayoutHD.setVisibility(View.VISIBLE);
                        
                    }
                });
                
            }
            
            @Override
            public void hide() {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        mLayoutHD.setVisibility(View.GONE);
                        
                    }
                });
                
            }
        });
        // All seven views share this activity's onClick, which tells them apart by view id.
        mLayoutInput.setOnClickListener(this);
        mRootView.setOnClickListener(this);
        mLayoutAccount.setOnClickListener(this);
        mLayoutGift.setOnClickListener(this);
        mLayoutHD.setOnClickListener(this);
        mLayoutMsg.setOnClickListener(this);
        mTvSend.setOnClickListener(this);
        
        // Swiping to a page restores or resets the input mode, syncs the tab state through
        // performClick and reloads that page's data; page 0 reapplies the top of the input-mode
        // stack while pages 1 and 3 turn the keyboard helpers off.
        mVerticalViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // 需要根据逻辑适配虚拟键盘
                if (position == 0) {
                    restoreInputSetting();
                    // performClick routes through onClick to clickAccount, whose setIndexSelected
                    // call finds mIndex already matching when the page change came from a tab tap,
                    // so the pager is not moved again.
                    mLayoutAccount.performClick();
                    mAccountMainFragment.loadData();// 更新用户数据
                } else if (position == 1) {
                    setNomalInputSetting();
                    mLayoutGift.performClick();
                    mGiftMainFragment.loadData();// 加载活动礼包数据
                } else if (position == 2) {

                } else if (position == 3) {
                    setNomalInputSetting();
                    mLayoutMsg.performClick();
                    mMessageMainFragment.loadData(); // 加载消息数据
                }
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
        // The pager is already on item 0 at this point; mIndex is also 0, so the first tab state
        // and the pager agree from the start.
        mVerticalViewPager.setCurrentItem(0);
    }
    
    @Override
    public void onClick(View v) {
        // A tap on the backdrop closes the activity only if the current page index is out of range
        // or its fragment reports being at its root screen; this cast assumes each page is a
        // BaseViewPagerFragment.
        if (v.getId() == mRootView.getId()) {
            if (mVerticalViewPager.getCurrentItem() >= mFragments.size()
                    || ((BaseViewPagerFragment)mFragments.get(mVerticalViewPager.getCurrentItem())).isAtRoot()) {
                cancelActivity();
            }
        } else if (v.getId() == mLayoutAccount.getId()) {
            clickAccount();
        } else if (v.getId() == mLayoutGift.getId()) {
            clickGift();
        } else if (v.getId() == mLayoutHD.getId()) {
            clickHD();
        } else if (v.getId() == mLayoutMsg.getId()) {
            clickMsg();
        } else if (v.getId() == mTvSend.getId()) {
            // Input is trimmed, so text of only spaces counts as empty and shows the hint toast
            // instead of being sent.
            String content = mEtInput.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showToastShort(ReflectResource.getInstance(this).getString("evbenia_layout_hint_input_content"), this);
            } else {
                // The text goes to the current input listener if set, otherwise the default one;
                // the field is not cleared here, so callers use clearInput after a send.
                if (CallBackManager.getInstance().getCurrentInputListener() != null) {
                    CallBackManager.getInstance().getCurrentInputListener().send(content);
                } else if (CallBackManager.getInstance().getDefaultInputListener() != null) {
                    CallBackManager.getInstance().getDefaultInputListener().send(content);
                }
            }
        } else if (v.getId() == mLayoutInput.getId()) {
            hideInputView();
        }
    }
    
    
    
    /**
     * Pops the mode pushed by setWebInputSetting and reapplies the new top; it must pair with a
     * previous push, since on an empty list remove(-1) throws IndexOutOfBoundsException.
     */
    public void cancelWebInputSetting() {
        settingInfos.remove(settingInfos.size() - 1);
        restoreInputSetting();
    }
    
    public void cancelFeedbackInputSetting() {
        settingInfos.remove(settingInfos.size() - 1);
        restoreInputSetting();
    }
    
    /**
     * Stops the keyboard listener and re-enables the layout workaround by disabling then enabling
     * it, then pushes mode 1; the keyboard listener is left stopped.
     */
    public void setWebInputSetting() {
        // 优先调整软键盘
        if (mAndroidBug5497Workaround != null && mSoftKeyBoardListener != null) {
            mSoftKeyBoardListener.stopListening();
            mAndroidBug5497Workaround.disable();
            mAndroidBug5497Workaround.enable();
        }
        // 添加设置
        settingInfos.add(new InputSettingInfo(1));
    }
    
    /**
     * Same as the web setting but restarts the keyboard listener afterwards, then pushes mode 2.
     */
    public void setFeedbackInputSetting() {
        // 优先调整软键盘
        if (mAndroidBug5497Workaround != null && mSoftKeyBoardListener != null) {
            mSoftKeyBoardListener.stopListening();
            mAndroidBug5497Workaround.disable();
            mAndroidBug5497Workaround.enable();
            mSoftKeyBoardListener.startListening();
        }
        // 添加设置
        settingInfos.add(new InputSettingInfo(2));
    }
    
    /**
     * Reapplies the mode on top of the stack, re-adding the base mode 0 if the stack was emptied;
     * both branches below end up taking the last element.
     */
    public void restoreInputSetting() {
        if (mAndroidBug5497Workaround == null || mSoftKeyBoardListener == null) {
            return;
        }
        if (settingInfos.size() <= 0) {
            settingInfos.add(new InputSettingInfo(0));
        }
        InputSettingInfo inputSettingInfo = null;
        if (settingInfos.size() == 1) {
            inputSettingInfo = settingInfos.get(0);
        } else {
            inputSettingInfo = settingInfos.get(settingInfos.size() - 1);
        }
        // 1: 网页输入, 2: 反馈输入, 其他: 普通
        if (inputSettingInfo.getCurrentInputSetting() == 1) {
            mSoftKeyBoardListener.stopListening();
            mAndroidBug5497Workaround.disable();
            mAndroidBug5497Workaround.enable();
        } else if (inputSettingInfo.getCurrentInputSetting() == 2) {
            mSoftKeyBoardListener.stopListening();
            mAndroidBug5497Workaround.disable();
            mAndroidBug5497Workaround.enable();
            mSoftKeyBoardListener.startListening();
        } else {
            // Mode 0 and any other value stop the listener and disable the workaround, the same
            // result as setNomalInputSetting.
            mSoftKeyBoardListener.stopListening();
            mAndroidBug5497Workaround.disable();
        }
    }
    
    /**
     * Turns both keyboard helpers off without touching the mode stack, so a later
     * restoreInputSetting can bring the stacked mode back.
     */
    public void setNomalInputSetting() {
        if (mAndroidBug5497Workaround != null && mSoftKeyBoardListener != null) {
            mSoftKeyBoardListener.stopListening();
            mAndroidBug5497Workaround.disable();
        }
    }
    
    /**
     * 消息详情显示输入框，再次打开注意清除上次内容和状态
     */
    public void showInputView(boolean isMsgDetail) {
        // The message-detail path clears the previous text before the bar is shown; other callers
        // keep whatever was typed.
        if (isMsgDetail) {
            mEtInput.setText("");
        }
        mLayoutInput.setVisibility(View.VISIBLE);
        DeviceInfoUtil.showSoftInput(this, mContentView);
    }
    
    public void clearInput() {
        mEtInput.setText("");
    }
    
    /**
     * If the input bar is showing, the keyboard is dismissed from the edit field and the bar
     * hidden; otherwise the keyboard is dismissed from the content view only.
     */
    public void hideInputView() {
        if (mLayoutInput.getVisibility() == View.VISIBLE) {
            DeviceInfoUtil.hideSoftInput(this, mEtInput);
            mLayoutInput.setVisibility(View.GONE);
        } else {
            DeviceInfoUtil.hideSoftInput(this, mContentView);
        }
    }
    
    @Override
    public void onBackPressed() {
        cancelActivity();
    }
    
    /**
     * Closing is refused while any page fragment reports a switch in progress, so back and
     * backdrop taps are ignored mid-transition.
     */
    private void cancelActivity() {
        for (Fragment fragment : mFragments) {
            if (fragment instanceof BaseViewPagerFragment) {
                if (((BaseViewPagerFragment)fragment).isSwitching()) {
                    return;
                }
            }
        }
        finish();
        // The slide animations are looked up by name in the platform resources; a missing name
        // yields 0, which means no animation.
        overridePendingTransition(Resources.getSystem().getIdentifier("slide_in_left", "anim", "android"),
                                  Resources.getSystem().getIdentifier("slide_out_left", "anim", "android"));
    }
    
    /**
     * Pushes the child screen onto the container fragment of the current tab as tracked by mIndex;
     * index 2 does nothing, and any other index falls back to the account page.
     */
    public void goChildFragmentForword(Fragment fragment) {
        switch (mIndex) {
        case 0:
            ((AccountMainFragment)mFragments.get(0)).pushFragment(fragment);
            break;
        case 1:
            ((GiftMainFragment)mFragments.get(1)).pushFragment(fragment);
            break;
        case 2:

            break;
        case 3:
            ((MessageMainFragment)mFragments.get(3)).pushFragment(fragment);
            break;
        default:
            ((AccountMainFragment)mFragments.get(0)).pushFragment(fragment);
            break;
        }
    }
    
    //前进并关闭上一个Fragment
    public void goForwordAndClose(Fragment fragment) {
        // Same dispatch by mIndex as goChildFragmentForword, but asks the container to replace its
        // top screen rather than stack a new one.
        switch (mIndex) {
        case 0:
            ((AccountMainFragment)mFragments.get(0)).goForwordAndClose(fragment);
            break;
        case 1:
            ((GiftMainFragment)mFragments.get(1)).goForwordAndClose(fragment);
            break;
        case 2:

            break;
        case 3:
            ((MessageMainFragment)mFragments.get(3)).goForwordAndClose(fragment);
            break;
        default:
            ((AccountMainFragment)mFragments.get(0)).goForwordAndClose(fragment);
            break;
        }
    }
    
    /**
     * Pops the current tab's child stack; index 2 is ignored and unknown indexes go to the account
     * page.
     */
    public void goChildFragmentBack() {
        switch (mIndex) {
        case 0:
            ((AccountMainFragment)mFragments.get(0)).goBack();
            break;
        case 1:
            ((GiftMainFragment)mFragments.get(1)).goBack();
            break;
        case 2:
            break;
        case 3:
            ((MessageMainFragment)mFragments.get(3)).goBack();
            break;
        default:
            ((AccountMainFragment)mFragments.get(0)).goBack();
            break;
        }
        
    }
    
    /**
     * Results go to the current result listener if set, otherwise the default one; with neither
     * set they are dropped after the superclass call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (CallBackManager.getInstance().getCurrentResultListener() != null) {
            CallBackManager.getInstance().getCurrentResultListener().onActivityResult(requestCode, resultCode, data);
        } else if (CallBackManager.getInstance().getDefaultResultListener() != null) {
            CallBackManager.getInstance().getDefaultResultListener().onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Permission results are passed to each of the four page fragments, whichever one made the
     * request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment f:mFragments) {
            f.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    /**
     * Reads the jump target from the launching intent; an unknown value leaves the activity on the
     * account page.
     */
    private void autoDump() {
        if (getIntent().hasExtra(TAG_DUMP)) {

            String jump_msg = getIntent().getStringExtra(TAG_DUMP);

            if (jump_msg.equals(TAG_DUMP_MESSAGE_INFO)) {
                autoDumpToMessageInfoFragment((MessageInfoBean)getIntent().getSerializableExtra(TAG_DUMP_MESSAGE_INFO_DATA));
            } else if (jump_msg.equals(TAG_DUMP_HD_HOME)) {
                autoDumpToHDHomeFragment();
            } else if (jump_msg.equals(TAG_DUMP_GIFT_HOME)) {
                autoDumpToGiftHomeFragment();
            } else if (jump_msg.equals(TAG_DUMP_MESSAGE_HOME)) {
                    autoDumpToMessageHomeFragment();
            }

        }
    }
    
    private void autoDumpToMessageHomeFragment() {
        // The tab switch is posted on the pager with a 500 ms delay, so it runs on the UI thread
        // after onCreate has returned and the pager has its adapter; the gift and HD variants
        // below do the same.
        mVerticalViewPager.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                clickMsg();
            }
        }, 500);
        
    }
    
    private void autoDumpToGiftHomeFragment() {
        mVerticalViewPager.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                clickGift();
            }
        }, 500);
        
    }
    
    private void autoDumpToHDHomeFragment() {
        mVerticalViewPager.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                clickHD();
            }
        }, 500);
        
    }
    
    /**
     * The bean is captured as final so the posted runnable can build the detail fragment with it.
     */
    private void autoDumpToMessageInfoFragment(final MessageInfoBean messageInfoBean) {
        
        mVerticalViewPager.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // clickMsg sets mIndex to 3 first, so goChildFragmentForword then pushes the
                // detail screen onto the message container rather than the account one.
                clickMsg();
                MessageInfoFragment messageInfoFragment = new MessageInfoFragment(messageInfoBean);
                goChildFragmentForword(messageInfoFragment);
            }
        }, 500);
    }
    
}
