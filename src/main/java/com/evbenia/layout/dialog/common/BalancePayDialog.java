/*
 * Shows a dialog that pays an order from two in-app balances, PTB and ZSB, alone or combined, and
 * reports the outcome to the caller's callback. onCreate inflates the layout by name through
 * ReflectResource. initView then binds the widgets, initData works out the amount due and which
 * balance choices are shown, checked and payable, and initListener wires the clicks. The three
 * checkboxes act as one choice: onCheckedChanged unchecks the others and rechecks the balance.
 * Refresh reloads balances through UserInfoLoader and reruns initData, while pay hands
 * payInfoWrapper to a new PayController whose result closes the dialog.
 */
package com.evbenia.layout.dialog.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbenia.layout.account.UserInfoLoader;
import com.evbenia.layout.account.pay.PayController;
import com.evbenia.layout.base.BaseDialog;
import com.evbenia.layout.bean.PayInfoWrapper;
import com.evbenia.layout.bean.PreOrderCoinInfo;
import com.evbenia.layout.bean.PreOrderInfo;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.util.MathUtil;
import com.evbenia.layout.util.ToastUtil;
import com.pudding.resloader.ReflectResource;

/**
 * Comments :余额支付界面
 */
public class BalancePayDialog extends BaseDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Root inflated in onCreate; initView finds every widget inside it by resource name, so it
     * must be set first.
     */
    private View mContentView;


    private ImageView backButton;
    private TextView payAmountText;
    private TextView ptbBalanceText;
    private TextView zsBalanceText;
    private TextView zsUnitText;
    private CheckBox coinCheckBox;
    private CheckBox zsCheckBox;
    private CheckBox mixCheckBox;
    private ImageView refreshButton;
    /**
     * Each status text stands in for a hidden balance or option, showing the frozen notice, "0",
     * or the not-available notice for the mixed option.
     */
    private TextView ptbStatusText;
    private TextView zsStatusText;
    private TextView mixStatusText;

    private Button mBtPay;
    /**
     * Amount due after any voucher deduction, clamped at 0 in that case; set by initData and
     * compared against the balances by initData and onCheckedChanged.
     */
    private double payAmount;
    /**
     * Created in initListener and handed to PayController; it turns PayController result codes
     * into the 1, -1 or 0 sent to payCallBack.
     */
    private ActionCallBack mPayOverCallBack;
    /**
     * Caller's callback; it gets 1 after code 1 or 5, -1 after code 3 or the back button, and 0
     * after code 6.
     */
    private ActionCallBack payCallBack;
    private PreOrderInfo mPreOrderInfo;
    private PayInfoWrapper payInfoWrapper;
    /**
     * Kept so the previous controller can be released before a new payment starts.
     */
    private PayController mPayControl;

    /**
     * Only stores its arguments; the widgets exist only after onCreate, so none of the methods
     * that touch them may run before it.
     */
    public BalancePayDialog(Context context, PreOrderInfo preOrderInfo, PayInfoWrapper payInfo, ActionCallBack callBack) {
        super(context);
        this.mPreOrderInfo = preOrderInfo;
        this.payInfoWrapper = payInfo;
        this.payCallBack = callBack;

    }

    /**
     * 刷新当前余额
     */
    private void refreshBalance() {
        //开启刷新动画
        DialogManager.getInstance().showLoading(mContext, ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_balance_refresh"));
        // On success the balances are rebuilt from the fresh UserInfo and initData reruns; on any
        // other result only the loading dialog is dismissed and the old balances stay on screen.
        new UserInfoLoader(mContext).fetchUserInfo(new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object dataObj) {
                DialogManager.getInstance().dismissLoading();
                if (resultCode == 1 && dataObj != null) {
                    UserInfo userInfo = (UserInfo) dataObj;
                    PreOrderCoinInfo preOrderCoinInfo = new PreOrderCoinInfo();
                    // A missing PTB block, or an exception while reading it, yields balance 0 with
                    // state "1". Since initData treats only "0" as frozen, the currency then shows
                    // a zero balance rather than the frozen notice.
                    if (userInfo.getPTB() != null){
                        try {
                            preOrderCoinInfo.setPTBNum(userInfo.getPTB().getPTBNum());
                            preOrderCoinInfo.setPTBState(userInfo.getPTB().getPTBState());
                        } catch (Exception e) {
                            e.printStackTrace();
                            preOrderCoinInfo.setPTBNum(0);
                            preOrderCoinInfo.setPTBState("1");
                        }
                    }else{
                        preOrderCoinInfo.setPTBNum(0);
                        preOrderCoinInfo.setPTBState("1");
                    }
                    // ZSB uses the same fallback of balance 0 and state "1".
                    if (userInfo.getZSB() != null){
                        try {
                            preOrderCoinInfo.setZSBNum(userInfo.getZSB().getZSBNum());
                            preOrderCoinInfo.setZSBState(userInfo.getZSB().getZSBState());
                        } catch (Exception e) {
                            e.printStackTrace();
                            preOrderCoinInfo.setZSBNum(0);
                            preOrderCoinInfo.setZSBState("1");
                        }
                    }else{
                        preOrderCoinInfo.setZSBNum(0);
                        preOrderCoinInfo.setZSBState("1");
                    }
                    // Replacing the coin data before initData lets the whole screen be recomputed.
                    // Listeners are attached by now, so the setChecked calls inside initData also
                    // fire onCheckedChanged, but initData sets the pay button last and its result
                    // stands.
                    mPreOrderInfo.setBiData(preOrderCoinInfo);
                    initData();
                }
            }
        });
    }

    /**
     * 使用余额支付
     */
    private void pay() {
        //记录payType
        if (mixCheckBox.isChecked()) {
            // Mixed is tested first, then ZSB, then PTB, and each maps to its own bank code; with
            // no box checked, a toast asks for a choice and no payment starts.
            payInfoWrapper.setBank("YLMIX");
        } else if (zsCheckBox.isChecked()) {
            payInfoWrapper.setBank("YLZS");
        } else if (coinCheckBox.isChecked()) {
            payInfoWrapper.setBank("YLSDK");
        } else {
            ToastUtil.showToastShort(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_balance_coin_select"), mContext);
            return;
        }

        // The loading dialog stays up until mPayOverCallBack dismisses it.
        DialogManager.getInstance().showLoading(mContext, ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_balance_paying"));
        // A controller left from an earlier tap is released before a new one is made, so only the
        // latest one is kept.
        if (mPayControl != null) {
            mPayControl.release();
        }
        mPayControl = new PayController(mContext);
        // mPayOverCallBack is assigned in initListener, which onCreate runs before any click can
        // reach pay.
        mPayControl.pay(payInfoWrapper, mPayOverCallBack);
    }

    private void initData() {
        //真正支付的钱（抵用券可能产生抵用）
        if (payInfoWrapper.isUseVoucher()) {
            // The voucher deduction is subtracted through MathUtil.subtract and clamped at 0: an
            // order of 30 with a deduction of 50 gives -20, so payAmount is 0. getDeduction must
            // hold a number here, since Double.parseDouble throws on null or other text.
            double remainingAmount = MathUtil.subtract(mPreOrderInfo.getPayAmount(), Double.parseDouble(payInfoWrapper.getDeduction()));
            payAmount = remainingAmount < 0 ? 0 : remainingAmount;
        } else {
            payAmount = mPreOrderInfo.getPayAmount();
        }
        // Shows the double as Java prints it, so 6 appears as 6.0.
        payAmountText.setText(payAmount + "");
        //初始化PTB余额
        //1、PTB冻结
        if (mPreOrderInfo.getBiData().getPTBState().equals("0")) {
            // State "0" means frozen: the PTB box is unchecked and made INVISIBLE, which keeps its
            // space in the layout, and the frozen notice replaces the balance.
            ptbBalanceText.setVisibility(View.GONE);
            coinCheckBox.setChecked(false);
            coinCheckBox.setVisibility(View.INVISIBLE);
            ptbStatusText.setVisibility(View.VISIBLE);
            ptbStatusText.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_balance_dongjie"));
        } else if (mPreOrderInfo.getBiData().getPTBNum() <= 0) {
            //2、PTB余额为0
            ptbBalanceText.setVisibility(View.GONE);
            // A balance of 0 or less is handled like a frozen one but shows "0".
            coinCheckBox.setChecked(false);
            coinCheckBox.setVisibility(View.INVISIBLE);
            ptbStatusText.setVisibility(View.VISIBLE);
            ptbStatusText.setText("0");
        } else {
            //PTB有余额，默认选择PTB支付
            ptbBalanceText.setText(mPreOrderInfo.getBiData().getPTBNum() + "");
            // Any positive, unfrozen PTB balance makes PTB the default choice and clears the other
            // two boxes.
            ptbBalanceText.setVisibility(View.VISIBLE);
            coinCheckBox.setChecked(true);
            zsCheckBox.setChecked(false);
            mixCheckBox.setChecked(false);
            coinCheckBox.setVisibility(View.VISIBLE);
            ptbStatusText.setVisibility(View.GONE);
            ptbStatusText.setText("");
        }
        //初始化ZSB余额

        if (mPreOrderInfo.getBiData().getZSBState().equals("0")) {
            //ZSB冻结
            zsBalanceText.setVisibility(View.GONE);
            // A frozen ZSB is handled like a frozen PTB, and its unit label is hidden too.
            zsUnitText.setVisibility(View.GONE);
            zsCheckBox.setChecked(false);
            zsCheckBox.setVisibility(View.INVISIBLE);
            zsStatusText.setVisibility(View.VISIBLE);
            zsStatusText.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_balance_dongjie"));

        } else if (mPreOrderInfo.getBiData().getZSBNum() <= 0) {
            //ZSB余额为0
            zsBalanceText.setVisibility(View.GONE);
            zsUnitText.setVisibility(View.GONE);
            zsCheckBox.setChecked(false);
            zsCheckBox.setVisibility(View.INVISIBLE);
            zsStatusText.setVisibility(View.VISIBLE);
            zsStatusText.setText("0");
        } else {
            //ZSB有余额
            zsBalanceText.setText(mPreOrderInfo.getBiData().getZSBNum() + "");
            zsBalanceText.setVisibility(View.VISIBLE);
            zsUnitText.setVisibility(View.VISIBLE);
            zsCheckBox.setVisibility(View.VISIBLE);
            zsStatusText.setVisibility(View.GONE);
            zsStatusText.setText("");
            //PTB未选中时默认选择ZSB支付
            if (!coinCheckBox.isChecked()) {
                // ZSB is checked by default only when PTB was not, so PTB wins when both have
                // money; for example, PTB 10 and ZSB 20 leave PTB checked.
                zsCheckBox.setChecked(true);
                coinCheckBox.setChecked(false);
                mixCheckBox.setChecked(false);
            } else {
                zsCheckBox.setChecked(false);
            }

        }
        //使用抵用券后无法组合支付
        if (!TextUtils.isEmpty(payInfoWrapper.getDeduction())) {
            // A non-empty deduction rules out mixed payment whatever the balances are.
            mixCheckBox.setChecked(false);
            mixCheckBox.setVisibility(View.INVISIBLE);
            mixStatusText.setVisibility(View.VISIBLE);
            mixStatusText.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_balance_nouse"));
        } else {
            // At this point, neither single box being checked means neither currency had a
            // positive, unfrozen balance, so mixed is not offered.
            if (!coinCheckBox.isChecked() && !zsCheckBox.isChecked()) {
                mixCheckBox.setChecked(false);
                mixCheckBox.setVisibility(View.INVISIBLE);
                mixStatusText.setVisibility(View.VISIBLE);
                mixStatusText.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_balance_nouse"));
            } else {
                // Mixed also needs both currencies unfrozen and both balances above 0; only then
                // is the box shown, and its checked state is not changed here.
                if (mPreOrderInfo.getBiData().getPTBState().equals("0") || mPreOrderInfo.getBiData().getZSBState().equals("0")) {
                    mixCheckBox.setChecked(false);
                    mixCheckBox.setVisibility(View.INVISIBLE);
                    mixStatusText.setVisibility(View.VISIBLE);
                    mixStatusText.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_balance_nouse"));
                } else if (mPreOrderInfo.getBiData().getPTBNum() <= 0 || mPreOrderInfo.getBiData().getZSBNum() <= 0) {
                    mixCheckBox.setChecked(false);
                    mixCheckBox.setVisibility(View.INVISIBLE);
                    mixStatusText.setVisibility(View.VISIBLE);
                    mixStatusText.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_balance_nouse"));
                } else {
                    mixCheckBox.setVisibility(View.VISIBLE);
                    mixStatusText.setText("");
                    mixStatusText.setVisibility(View.GONE);
                }
            }
        }

        // The pay button is decided last from whichever box ended up checked, so it reflects every
        // change above.
        if (coinCheckBox.isChecked()) {
            // Compares the PTB balance with payAmount; the round trip through a String gives back
            // the same double.
            if (mPreOrderInfo.getBiData().getPTBNum() >= Double.parseDouble(payAmount + "")) {
                mBtPay.setEnabled(true);
                mBtPay.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_balance_pay"));
            } else {
                // When PTB alone falls short, mixed is chosen automatically if there is no
                // deduction, ZSB is unfrozen and positive, and the two balances cover the amount.
                // With payAmount 100, PTB 60 and ZSB 50 make 110 and switch to mixed. With ZSB 30
                // they make 90, which leaves the button disabled with the insufficient-balance
                // text.
                if (TextUtils.isEmpty(payInfoWrapper.getDeduction()) && !mPreOrderInfo.getBiData().getZSBState().equals("0") &&
                        mPreOrderInfo.getBiData().getZSBNum() > 0 && (mPreOrderInfo.getBiData().getPTBNum() + mPreOrderInfo.getBiData().getZSBNum()) >= Double.parseDouble(payAmount + "")) {//混合
                    mixCheckBox.setChecked(true);
                    coinCheckBox.setChecked(false);
                    zsCheckBox.setChecked(false);
                    mBtPay.setEnabled(true);
                    mBtPay.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_balance_pay"));
                } else {
                    mBtPay.setEnabled(false);
                    mBtPay.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_balance_yuebuzu"));
                }
            }
        } else if (zsCheckBox.isChecked()) {
            // ZSB alone has no mixed fallback; it must cover the whole amount.
            if (mPreOrderInfo.getBiData().getZSBNum() >= Double.parseDouble(payAmount + "")) {
                mBtPay.setEnabled(true);
                mBtPay.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_balance_pay"));
            } else {
                mBtPay.setEnabled(false);
                mBtPay.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_balance_yuebuzu"));
            }
        } else {
            // With no box checked, nothing is payable.
            mBtPay.setEnabled(false);
            mBtPay.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_balance_yuebuzu"));
        }


    }

    private void initListener() {
        // Codes 1 and 5 are reported as 1, 3 as -1 and 6 as 0, each after closing this dialog; any
        // other code only removes the loading dialog and leaves this one open for another try.
        mPayOverCallBack = new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object dataObj) {
                //关闭支付动画
                DialogManager.getInstance().dismissLoading();
                switch (resultCode) {
                    case 1:
                    case 5:
                        DialogManager.getInstance().dismissBalancePayDialog();
                        payCallBack.onActionResult(1, null);
                        break;
                    case 3:
                        DialogManager.getInstance().dismissBalancePayDialog();
                        payCallBack.onActionResult(-1, null);
                        break;
                    case 6:
                        DialogManager.getInstance().dismissBalancePayDialog();
                        payCallBack.onActionResult(0, null);
                        break;
                    default:
                        break;
                }
            }
        };
        // Listeners are attached after initData, so the checks made by the first initData do not
        // reach onCheckedChanged.
        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        mBtPay.setOnClickListener(this);
        coinCheckBox.setOnCheckedChangeListener(this);
        zsCheckBox.setOnCheckedChangeListener(this);
        mixCheckBox.setOnCheckedChangeListener(this);
    }

    private void initView() {

        // Widgets are looked up in mContentView by resource name through ReflectResource, so each
        // name must match an id in the evbenia_dialog_paycenter_balance layout.
        backButton = (ImageView)
                ReflectResource.getInstance(mContext).getWidgetView(mContentView, "evbenia_pay_blance_iv_back");
        refreshButton = (ImageView)
                ReflectResource.getInstance(mContext).getWidgetView(mContentView, "evbenia_pay_blance_iv_refresh");
        payAmountText = (TextView)
                ReflectResource.getInstance(mContext).getWidgetView(mContentView, "evbenia_pay_blance_tv_payamount");
        ptbBalanceText = (TextView)
                ReflectResource.getInstance(mContext).getWidgetView(mContentView, "evbenia_pay_blance_tv_coin_balance");
        zsBalanceText = (TextView)
                ReflectResource.getInstance(mContext).getWidgetView(mContentView, "evbenia_pay_blance_tv_coin_balance_zs");
        zsUnitText = (TextView)
                ReflectResource.getInstance(mContext).getWidgetView(mContentView, "evbenia_pay_blance_tv_coin_balance_zs_unit");
        coinCheckBox = (CheckBox)
                ReflectResource.getInstance(mContext).getWidgetView(mContentView, "evbenia_pay_blance_cb_coin_select");
        zsCheckBox = (CheckBox)
                ReflectResource.getInstance(mContext).getWidgetView(mContentView, "evbenia_pay_blance_cb_coin_select_zs");
        mixCheckBox = (CheckBox)
                ReflectResource.getInstance(mContext).getWidgetView(mContentView, "evbenia_pay_blance_cb_coin_select_mix");
        mBtPay = (Button)
                ReflectResource.getInstance(mContext).getWidgetView(mContentView, "evbenia_pay_blance_bt_pay");
        ptbStatusText = (TextView)
                ReflectResource.getInstance(mContext).getWidgetView(mContentView, "evbenia_pay_blance_tv_coin_status");
        zsStatusText = (TextView)
                ReflectResource.getInstance(mContext).getWidgetView(mContentView, "evbenia_pay_blance_tv_coin_zs_status");
        mixStatusText = (TextView)
                ReflectResource.getInstance(mContext).getWidgetView(mContentView, "evbenia_pay_blance_tv_mix_status");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking a box unchecks the other two, which calls back into this method with isChecked
        // false; that nested call does nothing because the box just checked is already checked.
        if (isChecked) {
            if (buttonView.equals(coinCheckBox)) {
                zsCheckBox.setChecked(false);
                mixCheckBox.setChecked(false);
                // Only PTB counts here; unlike initData, choosing PTB by hand never switches to
                // mixed.
                if (mPreOrderInfo.getBiData().getPTBNum() >= Double.parseDouble(payAmount + "")) {
                    mBtPay.setEnabled(true);
                    mBtPay.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_balance_pay"));
                } else {
                    mBtPay.setEnabled(false);
                    mBtPay.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_balance_yuebuzu"));
                }
            } else if (buttonView.equals(zsCheckBox)) {
                coinCheckBox.setChecked(false);
                mixCheckBox.setChecked(false);
                if (mPreOrderInfo.getBiData().getZSBNum() >= Double.parseDouble(payAmount + "")) {
                    mBtPay.setEnabled(true);
                    mBtPay.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_balance_pay"));
                } else {
                    mBtPay.setEnabled(false);
                    mBtPay.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_balance_yuebuzu"));
                }
            } else if (buttonView.equals(mixCheckBox)) {
                coinCheckBox.setChecked(false);
                zsCheckBox.setChecked(false);
                // Mixed is payable when ZSB is unfrozen and positive and PTB plus ZSB covers
                // payAmount. PTB state and the voucher deduction are not checked here, because
                // initData makes the box invisible in those cases.
                if (!mPreOrderInfo.getBiData().getZSBState().equals("0") && mPreOrderInfo.getBiData().getZSBNum() > 0 &&
                        (mPreOrderInfo.getBiData().getPTBNum() + mPreOrderInfo.getBiData().getZSBNum()) >= Double.parseDouble(payAmount + "")) {
                    mixCheckBox.setChecked(true);
                    coinCheckBox.setChecked(false);
                    zsCheckBox.setChecked(false);
                    mBtPay.setEnabled(true);
                    mBtPay.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_balance_pay"));
                } else {
                    mBtPay.setEnabled(false);
                    mBtPay.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_balance_yuebuzu"));
                }
            }
        } else {
            // Unchecking the last checked box disables paying and shows a prompt to choose, which
            // differs from the insufficient-balance text.
            if (!coinCheckBox.isChecked() && !zsCheckBox.isChecked() && !mixCheckBox.isChecked()) {
                mBtPay.setEnabled(false);
                mBtPay.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_balance_select"));
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back closes the dialog and reports -1, the same code sent for a PayController result of
        // 3.
        if (id == backButton.getId()) {
            DialogManager.getInstance().dismissBalancePayDialog();
            payCallBack.onActionResult(-1, null);
        } else if (id == mBtPay.getId()) {
            pay();
        } else if (id == refreshButton.getId()) {
            refreshBalance();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated by name and sized to full width and content height.
        mContentView = ReflectResource.getInstance(mContext).
                getLayoutView("evbenia_dialog_paycenter_balance");
        setContentView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // initView must come before initData, which reads the widgets, and initData must come
        // before initListener so its first checks do not fire the listener.
        initView();
        initData();
        initListener();
    }
}
