/*
 * Shows a checkout dialog for a pre-built order, letting the user pick a voucher and a payment
 * channel and then starting the payment. The order arrives as an intent extra; initView copies its
 * channel list into the grid's backing list, auto-picks a voucher and selects a default channel.
 * selectPay sets the current channel, rebuilds the grid list without it and recomputes the fee and
 * final price, while the voucher dialog and grid clicks re-enter it. When the voucher covers the
 * whole price, no channel is set and the pay button runs a voucher-only payment. Each payment
 * result ends in one of the callBack methods, which close the dialog and notify the globally
 * registered pay callback.
 */
package com.evbenia.layout.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenia.layout.account.pay.PayController;
import com.evbenia.layout.adapter.PayCenterAdapter;
import com.evbenia.layout.base.BaseActivity;
import com.evbenia.layout.bean.PayInfo;
import com.evbenia.layout.bean.PayInfoWrapper;
import com.evbenia.layout.bean.PayVoucher;
import com.evbenia.layout.bean.PreOrderInfo;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.manager.CallBackManager;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.util.MathUtil;
import com.evbenia.layout.util.ToastUtil;
import com.evbenia.layout.widget.PayGridview;
import com.pudding.resloader.ReflectResource;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as the click listener for its own buttons and as the item listener for the channel grid, so
 * one onClick dispatches on view id.
 */
public class PayCenter$DialogPluginActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private View mContentView;
	private ImageView mImgClose;
	private TextView mTvProductInfo;
	private PayGridview mPayGridview;

	private TextView mOrderAmount;

	private Button mBtPay;
	private LinearLayout mLayoutRebate;
	private TextView mTvRebate;
	private PayCenterAdapter
	mPayTypeAdapter;
	/**
	 * Read from the intent in initData; most of initView and selectPay dereference it directly.
	 */
	private PreOrderInfo mPreOrderInfo;
	/**
	 * Also the adapter's backing list, so it is cleared and refilled in place, never reassigned,
	 * for notifyDataSetChanged to show the change.
	 */
	private ArrayList<PayInfo> otherPayList;//排除第一个之后的服务器返回的

	/**
	 * A clone of the chosen channel; null means the voucher covers the whole price and the pay
	 * button goes to voucherPay.
	 */
	private PayInfo currentPayInfo;//当前支付的方式
	/**
	 * Index into the full pay list of the order, not into otherPayList; it is written in selectPay
	 * and clamped to 0 before reuse.
	 */
	private int lastSelectPayPosition=-1;//点击切换支付时的上次选中位置，默认使用第一个

	/**
	 * Kept so a previous controller can be released before a new payment starts.
	 */
	private PayController mPayControl;
	private ActionCallBack mPayOverCallBack;
	//代金券
	private LinearLayout mLayoutVoucher;
	private TextView mTvVoucherSelect;
	private TextView mTvVoucherAmount;//代金券金额
	private LinearLayout mLayoutVoucherSelect;
	private TextView mTvVoucherNull;//未选择代金券

	private PayVoucher mSelectVoucher;//选中的代金券
	//支付价格
	private TextView mTvFee;
	private LinearLayout mLayoutFee;
	//补偿说明
	private LinearLayout mLayoutFeeDes;
	private CheckBox mCbDes;
	private TextView mTvDes;

	private TextView mTvFeeFinal;
	private LinearLayout mLayoutFeeFinal;

	private LinearLayout mLayoutArrow;

	/**
	 * Its tag holds the fold state: 1 means the channel grid is collapsed, 0 means expanded; the
	 * voucher dialog reads it to restore that state.
	 */
	private ImageView mIvArrow;

	private TextView mTvTitle;


	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setBackgroundDrawable(
				ReflectResource.getInstance(this).getDrawable("evbenia_background_transparent"));
		// Touches outside do not dismiss the dialog, so closing goes through the close button or
		// back key and their exit dialog.
		this.setFinishOnTouchOutside(false);

		mContentView = ReflectResource.getInstance(this).getLayoutView("evbenia_activity_paycenter");
		setContentView(mContentView);

		// initData must run first because initView reads the order; the pay callback from
		// initListener is only needed once the pay button is pressed.
		initData();
		initView();
		initListener();
	}

	/**
	 * Takes the serialized order stored under the "pre_order_info" extra.
	 */
	private void initData() {
		mPreOrderInfo = (PreOrderInfo) this.getIntent().getSerializableExtra(
				"pre_order_info");
	}

	private void initView() {
		mImgClose = (ImageView) ReflectResource.getInstance(this).getWidgetView(mContentView,
				"evbenia_pay_img_close");
		mTvProductInfo = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView,
				"evbenia_pay_tv_product_info");
		mOrderAmount = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView,
				"evbenia_pay_tv_orderamount_info");
		mTvVoucherNull = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView,
				"evbenia_pay_tv_voucher_null");
		mLayoutVoucher = (LinearLayout) ReflectResource.getInstance(this).getWidgetView(mContentView,
				"evbenia_pay_layout_voucher_info");
		mLayoutVoucherSelect = (LinearLayout) ReflectResource.getInstance(this).getWidgetView(mContentView,
				"evbenia_pay_layout_voucher_select");
		mTvVoucherAmount = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView,
				"evbenia_pay_tv_voucher_amount");
		mTvVoucherSelect = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView,
				"evbenia_pay_tv_voucher_select");
		mLayoutRebate = (LinearLayout) ReflectResource.getInstance(this).getWidgetView(mContentView,
				"evbenia_pay_layout_rebate_info");
		mTvRebate = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView,
				"evbenia_pay_tv_rebate");
		mPayGridview = (PayGridview) ReflectResource.getInstance(this).getWidgetView(mContentView,
				"evbenia_pay_grid_recharge");
		mBtPay= (Button) ReflectResource.getInstance(this).getWidgetView(mContentView,
				"evbenia_pay_bt_pay");
		// Hidden until a supported channel is selected or a voucher covers the full price.
		mBtPay.setVisibility(View.GONE);
		mTvTitle= (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView,
				"evbenia_id_tv_pay_title");



		//新增
		mTvFee = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView,
				"evbenia_pay_tv_fee");
		mLayoutFee = (LinearLayout) ReflectResource.getInstance(this).getWidgetView(mContentView,
				"evbenia_pay_layout_fee_amount");
		mLayoutFeeDes = (LinearLayout) ReflectResource.getInstance(this).getWidgetView(mContentView,
				"evbenia_pay_layout_des");
		mCbDes = (CheckBox) ReflectResource.getInstance(this).getWidgetView(mContentView,
				"evbenia_pay_cb_des");
		mTvDes = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView,
				"evbenia_pay_tv_des");
		mTvDes.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		mTvDes.getPaint().setAntiAlias(true);// 抗锯齿

		// The compensation link text comes from the order's toll data when present; otherwise the
		// layout's own text stays.
		if (mPreOrderInfo!=null&&mPreOrderInfo.getTollData()!=null){
			mTvDes.setText(mPreOrderInfo.getTollData().getShowCompensationTitle());
		}

		//最终价格
		mTvFeeFinal = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView,
				"evbenia_pay_tv_fee_detail");
		mLayoutFeeFinal = (LinearLayout) ReflectResource.getInstance(this).getWidgetView(mContentView,
				"evbenia_pay_layout_fee_detail");

		//箭头
		mLayoutArrow=(LinearLayout)ReflectResource.getInstance(this).getWidgetView(mContentView,
				"evbenia_id_layout_pay_arrow");
		mIvArrow= (ImageView) ReflectResource.getInstance(this).getWidgetView(mContentView,
				"evbenia_id_iv_pay_arrow");

		// Channels are cloned so later edits to grid items leave the order's own list untouched.
		otherPayList=new ArrayList<PayInfo>();
		for (int i=0; i < mPreOrderInfo.getPayList().size(); i++) {
			otherPayList.add(mPreOrderInfo.getPayList().get(i).clone());
		}
		// The adapter holds this same list instance, which selectPay later mutates.
		mPayTypeAdapter=new PayCenterAdapter(this,otherPayList);
		mPayGridview.setAdapter(mPayTypeAdapter);

		mTvProductInfo.setText(mPreOrderInfo.getProductName());
		mOrderAmount.setText("￥" + mPreOrderInfo.getAmount()+"");

		mTvFeeFinal.setText(mPreOrderInfo.getPayAmount()+"");

		mImgClose.setOnClickListener(this);
		mTvVoucherSelect.setOnClickListener(this);
		mBtPay.setOnClickListener(this);
		mPayGridview.setOnItemClickListener(this);
		mIvArrow.setOnClickListener(this);
		mTvDes.setOnClickListener(this);

		//代金券和返利
		if(10.0>=10.0){
			mLayoutRebate.setVisibility(View.GONE);
			mLayoutVoucher.setVisibility(View.VISIBLE);

			// A null or empty voucher list shows the "no voucher" label and goes straight to the
			// default channel.
			if (mPreOrderInfo.getVoucherList()==null||mPreOrderInfo.getVoucherList().size()==0){
				//没有代金券
				mLayoutVoucherSelect.setVisibility(View.GONE);
				mTvVoucherNull.setVisibility(View.VISIBLE);
				firstSelectPay();

			}else {

				try {
					// Voucher times are in seconds, so the current time is converted from
					// milliseconds before comparing.
					final long currentTime= (long) MathUtil.divide( System.currentTimeMillis(),1000.0);
					// 升序  代金券按过期时间升序排列，过期的拍最前
					Collections.sort(mPreOrderInfo.getVoucherList(),
							new Comparator<PayVoucher>() {
								// Orders by currentTime minus expiry, largest first, which is
								// ascending expiry; e.g. with now 150, expiries 100 and 200 give
								// 50 and -50, so the expired one sorts first. A non-numeric expiry
								// throws and lands in the catch below.
								@Override
								public int compare(PayVoucher lhs,
												   PayVoucher rhs) {
									long i = currentTime- Long.parseLong(lhs.getType_etime());
									long j = currentTime- Long.parseLong(rhs.getType_etime());
									if (i < j) {
										return 1;
									} else if (i > j) {
										return -1;
									} else {
										return 0;
									}
								}

							});

					// Picks the first voucher in that order that is unused ("0"), whose minimum is
					// met by the pay amount and whose start and end seconds, scaled to
					// milliseconds, enclose now; only one voucher is ever marked.
					for (PayVoucher payVoucher : mPreOrderInfo.getVoucherList()) {
						if (payVoucher.getUsing().equals("0")
								&& mPreOrderInfo.getPayAmount() >= Double.parseDouble(payVoucher.getType_Minimum())
								&& System.currentTimeMillis() <= MathUtil.multiply((Double.parseDouble(payVoucher.getType_etime())), 1000.0)
								&& System.currentTimeMillis() >= MathUtil.multiply((Double.parseDouble(payVoucher.getType_stime())), 1000.0)) {
							// 快过期并且满额
							payVoucher.setIsSelect("1");
							mSelectVoucher = payVoucher;
							break;
						}
					}
				}catch (Exception e){
					// A parse failure leaves mSelectVoucher null or as already chosen, and the
					// code below handles both.
					e.printStackTrace();
				}

				// No usable voucher: show the "not used" label and fall back to the default
				// channel.
				if (mSelectVoucher==null){
					mTvVoucherAmount.setText(ReflectResource.getInstance(this).getString("evbenia_java_pay_nouse_lable"));
					firstSelectPay();
				}else {
					mTvVoucherAmount.setText("-"+mSelectVoucher.getType_amount());


					//代金券抵扣后知否大于总金额，大于的话隐藏l渠道选择，置空支付方式，并更改title
					if (Double.parseDouble(mSelectVoucher.getType_amount().trim())>= Double.parseDouble(mPreOrderInfo.getPayAmount()+"")){

						mLayoutFee.setVisibility(View.GONE);
						mLayoutFeeDes.setVisibility(View.GONE);

						// Marks the grid as collapsed so later voucher changes restore it folded.
						mIvArrow.setTag(1);
						mLayoutArrow.setVisibility(View.GONE);
						mPayGridview.setVisibility(View.GONE);
						mLayoutFeeFinal.setVisibility(View.VISIBLE);
						mBtPay.setVisibility(View.VISIBLE);
						currentPayInfo = null;
						mTvFeeFinal.setText("0");
						mTvTitle.setText(ReflectResource.getInstance(this).getString("evbenia_layout_pay_voucher_lable"));

					}else {

						mPayGridview.setVisibility(View.VISIBLE);

						// A provisional remainder, e.g. 30 minus 10 gives 20.0; firstSelectPay
						// then recomputes it with the channel fee.
						mTvFeeFinal.setText(MathUtil.subtract(mPreOrderInfo.getPayAmount(),Double.parseDouble(mSelectVoucher.getType_amount().trim()))+"");
						firstSelectPay();

					}

				}
				// With any voucher list present, the select link stays visible even when none was
				// auto-picked, so the user can choose one.
				mLayoutVoucherSelect.setVisibility(View.VISIBLE);
				mTvVoucherNull.setVisibility(View.GONE);



				}
		}
		else {

			mLayoutRebate.setVisibility(View.VISIBLE);
			mLayoutVoucher.setVisibility(View.GONE);

			mTvRebate.setText(mPreOrderInfo.getRebate());
			//一上来默认选中第一个支付方式
			firstSelectPay();
		}



	}

	/**
	 * Resets the grid to collapsed with a down arrow and selects index 0 of the order's full pay
	 * list.
	 */
	private void firstSelectPay() {
		mIvArrow.setTag(1);
		mLayoutArrow.setVisibility(View.VISIBLE);
		mIvArrow.setImageDrawable(ReflectResource.getInstance(PayCenter$DialogPluginActivity.this).getDrawable("evbenia_arrow_down"));
		mPayGridview.setVisibility(View.GONE);
		selectPay(mPreOrderInfo.getPayList(),0);

	}

	/**
	 * Maps controller result codes: 1 carries an Alipay status string, 3 cancel, 5 success, 6
	 * fail; any other code is ignored and the dialog stays open.
	 */
	private void initListener() {
		mPayOverCallBack = new ActionCallBack() {
			public void onActionResult(int resultCode, Object obj) {
				switch (resultCode) {
					case 1:
						alipayOver((String) obj);
						break;
					case 3:
						callBackCancel();
						break;
					case 5:
						callBackSuccess();
						break;
					case 6:
						callBackFail();
						break;
					default:
						break;
				}

			}
		};
	}

	/**
	 * 支付宝返回
	 */
	public void alipayOver(String backString) {
		// Unlisted status strings change nothing, leaving the loading dialog up and the activity
		// open.
		if (backString.equals("9000")) {
			callBackSuccess();
		} else if (backString.equals("8000")) {
			callBackChecking();
		} else if (backString.equals("6001")) {
			callBackCancel();
		} else if (backString.equals("4000")) {
			callBackFail();
		} else if (backString.equals("6002")) {
			//支付宝网络错误，表示支付宝支付失败
			callBackFail();
		}

	}

	/**
	 * Each callBack method dismisses the loading dialog, finishes the activity and then notifies
	 * the pay callback only if one is registered.
	 */
	private void callBackSuccess() {
		DialogManager.getInstance().dismissLoading();
		finish();
		if (CallBackManager.getInstance().getPayCallBack() != null) {
			CallBackManager.getInstance().getPayCallBack().onPaySuccess();
		}
	}

	private void callBackFail() {
		DialogManager.getInstance().dismissLoading();
		finish();
		if (CallBackManager.getInstance().getPayCallBack() != null) {
			CallBackManager.getInstance().getPayCallBack().onPayFailed();
		}
	}

	private void callBackChecking() {
		DialogManager.getInstance().dismissLoading();
		finish();
		if (CallBackManager.getInstance().getPayCallBack() != null) {
			CallBackManager.getInstance().getPayCallBack().onPayChecking();
		}
	}

	private void callBackCancel() {
		DialogManager.getInstance().dismissLoading();
		finish();
		if (CallBackManager.getInstance().getPayCallBack() != null) {
			CallBackManager.getInstance().getPayCallBack().onPayCancel();
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View view) {

		if (view.getId()==mImgClose.getId()) {
			// Any result from the exit dialog cancels the payment; finish is called again inside
			// callBackCancel.
			DialogManager.getInstance().showExitDialog(PayCenter$DialogPluginActivity.this,
					new ActionCallBack() {
						public void onActionResult(int resultCode, Object obj) {
							finish();
							callBackCancel();
						}
					});

		} else if(view.getId()==mBtPay.getId()){
			// Without a current channel the only path is voucher-only payment.
			if (currentPayInfo==null) {
				voucherPay();
			}else{
				//说明view是否展示或者勾选完成可进行正常支付流程
				if(mLayoutFeeDes.getVisibility()==View.VISIBLE&&!mCbDes.isChecked()){
					String strTip=ReflectResource.getInstance(this).getString("evbenia_java_pay_no_select_des");
					String strTipDeault=ReflectResource.getInstance(this).getString("evbenia_java_pay_no_select_des_default");
					//  使用后台返回值优化
					if (mPreOrderInfo!=null&&mPreOrderInfo.getTollData()!=null){
						ToastUtil.showToastShort(strTip+mPreOrderInfo.getTollData().getShowCompensationTitle(), PayCenter$DialogPluginActivity.this);
					}else {
						ToastUtil.showToastShort(strTipDeault,PayCenter$DialogPluginActivity.this);
					}

					return;
				}
				PayInfoWrapper payInfo=new PayInfoWrapper();
				payInfo.setAmount(mPreOrderInfo.getAmount());
				payInfo.setOrder(mPreOrderInfo.getOrder());
				payInfo.setServerNum(mPreOrderInfo.getServerNum());
				payInfo.setServerName(mPreOrderInfo.getServerName());
				payInfo.setPlayerName(mPreOrderInfo.getPlayerName());
				payInfo.setPlayerId(mPreOrderInfo.getPlayerId());
				payInfo.setExtra(mPreOrderInfo.getExtra());
				payInfo.setProductName(mPreOrderInfo.getProductName());
				// The channel id becomes the pay method and its bank code is passed along.
				payInfo.setPayMethod(currentPayInfo.getId());
				payInfo.setOrderSign(mPreOrderInfo.getOrderSign());
				payInfo.setBank(currentPayInfo.getPaybank());

				if (mSelectVoucher!=null){
					payInfo.setUseVoucher(true);
					payInfo.setDeduction(mSelectVoucher.getType_amount());
					payInfo.setVouKey(mSelectVoucher.getVoucher_key());
					payInfo.setVouType(mSelectVoucher.getType_id());
				}else {
					payInfo.setUseVoucher(false);
				}

				// Channel id 3 goes through the dialog in payToLB instead of PayController.
				if (currentPayInfo.getId()==3){

					//如果是乐币，则去引导弹窗
					payToLB(payInfo);
				}else {

					//其它不用跳转
					DialogManager.getInstance().showLoading(this, ReflectResource.getInstance(this).getString("evbenia_java_pay_ing_lable"));
					// The previous controller is released so only the newest payment reports into
					// mPayOverCallBack.
					if (mPayControl != null) {
						mPayControl.release();
					}
					mPayControl = new PayController(PayCenter$DialogPluginActivity.this);
					mPayControl.pay(payInfo, mPayOverCallBack);
				}


			}

		}else if(view.getId()==mTvVoucherSelect.getId()){
			// Result 1 carries the chosen voucher, 0 clears the voucher; other codes change
			// nothing.
			DialogManager.getInstance().showVoucherDialog(PayCenter$DialogPluginActivity.this,mPreOrderInfo.getPayAmount(),mPreOrderInfo.getVoucherList(),
					new ActionCallBack() {
						@Override
						public void onActionResult(int resultCode, Object obj) {

							switch (resultCode){
								case 1://选中代金券
									mLayoutRebate.setVisibility(View.GONE);
									mTvVoucherNull.setVisibility(View.GONE);
									mLayoutVoucher.setVisibility(View.VISIBLE);
									mLayoutVoucherSelect.setVisibility(View.VISIBLE);

									// Vouchers are matched by key so exactly the chosen one is
									// flagged selected in the shared list.
									mSelectVoucher= (PayVoucher) obj;
									for (int i=0;i<mPreOrderInfo.getVoucherList().size();i++){
										if (mPreOrderInfo.getVoucherList().get(i).getVoucher_key().equals(mSelectVoucher.getVoucher_key())){
											//展示已选中的券
											mPreOrderInfo.getVoucherList().get(i).setIsSelect("1");
										}else {
											mPreOrderInfo.getVoucherList().get(i).setIsSelect("0");
										}
									}
									mTvVoucherAmount.setText("-"+mSelectVoucher.getType_amount());

									//代金券抵扣后知否大于总金额，大于的话隐藏l渠道选择，置空支付方式，并更改title
									if (Double.parseDouble(mSelectVoucher.getType_amount().trim())>= Double.parseDouble(mPreOrderInfo.getPayAmount()+"")){

										mLayoutFee.setVisibility(View.GONE);
										mLayoutFeeDes.setVisibility(View.GONE);

										mLayoutArrow.setVisibility(View.GONE);

										mPayGridview.setVisibility(View.GONE);
										mLayoutFeeFinal.setVisibility(View.VISIBLE);
										mBtPay.setVisibility(View.VISIBLE);
										currentPayInfo = null;
										mTvFeeFinal.setText("0");
										mTvTitle.setText(ReflectResource.getInstance(PayCenter$DialogPluginActivity.this).getString("evbenia_layout_pay_voucher_lable"));


									}else {

										mPayGridview.setVisibility(View.VISIBLE);
										mBtPay.setVisibility(View.GONE);
										mTvFeeFinal.setText(MathUtil.subtract(mPreOrderInfo.getPayAmount(),Double.parseDouble(mSelectVoucher.getType_amount().trim()))+"");


										// Guards against a stale index before reselecting the
										// previous channel from the full list.
										if (lastSelectPayPosition>=mPreOrderInfo.getPayList().size()||lastSelectPayPosition<0){
											lastSelectPayPosition=0;
										}

										mLayoutArrow.setVisibility(View.VISIBLE);
										if (mIvArrow.getTag().equals(1)){
											mIvArrow.setImageDrawable(ReflectResource.getInstance(PayCenter$DialogPluginActivity.this).getDrawable("evbenia_arrow_down"));
											mPayGridview.setVisibility(View.GONE);
										}else {
											mIvArrow.setImageDrawable(ReflectResource.getInstance(PayCenter$DialogPluginActivity.this).getDrawable("evbenia_arrow_up"));
											mPayGridview.setVisibility(View.VISIBLE);
										}
										// Re-running selectPay recomputes fee and final price with
										// the new voucher amount.
										selectPay(mPreOrderInfo.getPayList(),lastSelectPayPosition);


									}

									break;
								// Clearing resets every flag, drops the voucher and reselects the
								// last channel so the price is computed without a deduction.
								case 0://取消代金券
									for (int i=0;i<mPreOrderInfo.getVoucherList().size();i++){
										mPreOrderInfo.getVoucherList().get(i).setIsSelect("0");//先全置为未选择
									}
									mSelectVoucher=null;//释放代金券
									mLayoutRebate.setVisibility(View.GONE);
									mTvVoucherNull.setVisibility(View.GONE);
									mLayoutVoucher.setVisibility(View.VISIBLE);
									mLayoutVoucherSelect.setVisibility(View.VISIBLE);

									mTvVoucherAmount.setText(ReflectResource.getInstance(PayCenter$DialogPluginActivity.this).getString("evbenia_java_pay_nouse_lable"));


									if (lastSelectPayPosition>=mPreOrderInfo.getPayList().size()||lastSelectPayPosition<0){
										lastSelectPayPosition=0;
									}

									mLayoutArrow.setVisibility(View.VISIBLE);
									if (mIvArrow.getTag().equals(1)){
										mIvArrow.setImageDrawable(ReflectResource.getInstance(PayCenter$DialogPluginActivity.this).getDrawable("evbenia_arrow_down"));
										mPayGridview.setVisibility(View.GONE);
									}else {
										mIvArrow.setImageDrawable(ReflectResource.getInstance(PayCenter$DialogPluginActivity.this).getDrawable("evbenia_arrow_up"));
										mPayGridview.setVisibility(View.VISIBLE);
									}
									selectPay(mPreOrderInfo.getPayList(),lastSelectPayPosition);

									break;
								default:
									break;
							}
						}
					});

		}else if(view.getId()==mIvArrow.getId()){
			//箭头展开收缩
			if (mPayGridview.getVisibility() == View.GONE) {
				// The tag is kept in step with the grid so voucher changes restore the same fold
				// state.
				mIvArrow.setTag(0);
				//展开选择支付方式
				mPayGridview.setVisibility(View.VISIBLE);
				mIvArrow.setImageDrawable(ReflectResource.getInstance(PayCenter$DialogPluginActivity.this).getDrawable("evbenia_arrow_up"));
			}else {
				//收缩折叠
				mIvArrow.setTag(1);
				mPayGridview.setVisibility(View.GONE);
				mIvArrow.setImageDrawable(ReflectResource.getInstance(PayCenter$DialogPluginActivity.this).getDrawable("evbenia_arrow_down"));
			}
		}else if(view.getId()==mTvDes.getId()){
			//充值补偿说明
			DialogManager.getInstance().openUrl(PayCenter$DialogPluginActivity.this,mPreOrderInfo.getTollData().getShowCompensationUrl());
		}
	}

	@SuppressLint("DefaultLocale")
	private void voucherPay(){

		// Reachable with no voucher if the user cleared a full-cover voucher before this button
		// was hidden again, in which case only a toast is shown.
		if (mSelectVoucher==null){

			ToastUtil.showToastShort(ReflectResource.getInstance(PayCenter$DialogPluginActivity.this).getString("evbenia_java_pay_no_voucher_lable"),PayCenter$DialogPluginActivity.this);
		}else {

			PayInfoWrapper payInfo=new PayInfoWrapper();
			payInfo.setAmount(mPreOrderInfo.getAmount());
			payInfo.setOrder(mPreOrderInfo.getOrder());
			payInfo.setServerNum(mPreOrderInfo.getServerNum());
			payInfo.setServerName(mPreOrderInfo.getServerName());
			payInfo.setPlayerName(mPreOrderInfo.getPlayerName());
			payInfo.setPlayerId(mPreOrderInfo.getPlayerId());
			payInfo.setExtra(mPreOrderInfo.getExtra());
			payInfo.setProductName(mPreOrderInfo.getProductName());
			// Voucher-only payment always uses method id 13 and bank code "VOUYL" instead of a
			// channel's values.
			payInfo.setPayMethod(13);
			payInfo.setOrderSign(mPreOrderInfo.getOrderSign());
			payInfo.setBank("VOUYL");

			//代金券
			payInfo.setUseVoucher(true);
			payInfo.setDeduction(mSelectVoucher.getType_amount());
			payInfo.setVouKey(mSelectVoucher.getVoucher_key());
			payInfo.setVouType(mSelectVoucher.getType_id());

			DialogManager.getInstance().showLoading(PayCenter$DialogPluginActivity.this, ReflectResource.getInstance(PayCenter$DialogPluginActivity.this).getString("evbenia_java_pay_ing_lable"));
			if (mPayControl != null) {
				mPayControl.release();
			}
			mPayControl = new PayController(PayCenter$DialogPluginActivity.this);
			mPayControl.pay(payInfo, mPayOverCallBack);
		}
	}
	/**
	 * Hands the built payment to the dialog for channel id 3; no loading dialog is shown on this
	 * path.
	 */
	private void payToLB(final PayInfoWrapper payInfo){
		//代金券使用中时不可支付
		if (mSelectVoucher!=null&&mSelectVoucher.getUsing().equals("1")){

			// A selected voucher already marked in use ("1") blocks this channel.
			ToastUtil.showToast(this, ReflectResource.getInstance(this).getString("evbenia_java_pay_vouchering_lable"), Toast.LENGTH_SHORT);
			return;
		}
			// Dialog result 1 reports success and 0 failure, both closing the activity; other
			// codes keep it open.
			DialogManager.getInstance().showLBPayDialog(PayCenter$DialogPluginActivity.this, mPreOrderInfo,payInfo,new ActionCallBack() {
				public void onActionResult(int resultCode, Object obj) {
					if(resultCode==1){
						finish();
						if (CallBackManager.getInstance().getPayCallBack() != null) {
							CallBackManager.getInstance().getPayCallBack().onPaySuccess();
						}
					}else if(resultCode==0){
						finish();
						if (CallBackManager.getInstance().getPayCallBack() != null) {
							CallBackManager.getInstance().getPayCallBack().onPayFailed();
						}
					}
				}
			});
	}

	/**
	 * 支付卡 支付完成回调
	 */
	public void cardPayOver(final String from) {
		// Matches exact strings; each outcome is posted 500 ms later on the content view, and
		// unknown strings are ignored.
		if (from.equals("card_pay_success")) {
			mContentView.postDelayed(new Runnable() {
				public void run() {
					callBackSuccess();
				}
			}, 500);

		} else if (from.equals("card_pay_fail")) {
			mContentView.postDelayed(new Runnable() {
				public void run() {
					callBackFail();
				}
			}, 500);
		} else if (from.equals("card_pay_cancel")) {
			mContentView.postDelayed(new Runnable() {
				public void run() {
					callBackCancel();
				}
			}, 500);
		}

	}

	/**
	 * h5支付完成回调
	 */
	public void h5PayOver(final String from) {
		// Uses substring matching, so any string containing a marker triggers it, checked in order
		// success, paying, cancel, fail.
		if (from.contains("h5_success")) {
			mContentView.postDelayed(new Runnable() {
				public void run() {
					callBackSuccess();
				}
			}, 500);

		} else if (from.contains("h5_paying")) {
			mContentView.postDelayed(new Runnable() {
				public void run() {
					callBackChecking();
				}
			}, 500);
		} else if (from.contains("h5_cancel")) {
			mContentView.postDelayed(new Runnable() {
				public void run() {
					callBackCancel();
				}
			}, 500);
		}else if (from.contains("h5_fail")) {
			mContentView.postDelayed(new Runnable() {
				public void run() {
					callBackFail();
				}
			}, 500);
		}

	}
	/**
	 * wxgf h5 支付完成回调
	 */
	public void wxgfPayOver(final String from) {
		// Only success, paying and cancel are mapped; other strings leave the dialog open.
		if (from.contains("wxgfh5_success")) {
			mContentView.postDelayed(new Runnable() {
				public void run() {
					callBackSuccess();
				}
			}, 500);

		} else if (from.contains("wxgfh5_paying")) {
			mContentView.postDelayed(new Runnable() {
				public void run() {
					callBackChecking();
				}
			}, 500);
		} else if (from.contains("wxgfh5_cancel")) {
			mContentView.postDelayed(new Runnable() {
				public void run() {
					callBackCancel();
				}
			}, 500);
		}

	}






	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the close button: confirm, then report a cancel.
		DialogManager.getInstance().showExitDialog(PayCenter$DialogPluginActivity.this,
				new ActionCallBack() {
					public void onActionResult(int resultCode, Object obj) {
						finish();
						callBackCancel();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The grid shows otherPayList, so position indexes that list, not the order's full list.
		selectPay(otherPayList,position);

	}

	private void selectPay(ArrayList<PayInfo > payList, int position) {
		// Out-of-range positions return without changing anything; negative positions are not
		// checked.
		if (payList==null||position>=payList.size()){
			return;
		}
		// Cloned before the clear below, because payList may be otherPayList itself.
		currentPayInfo=payList.get(position).clone();//选中的
		// Rebuilt from the full list minus the entry matching both name and id, which also records
		// that entry's full-list index.
		otherPayList.clear();
		for (int i=0; i < mPreOrderInfo.getPayList().size(); i++) {
			if (currentPayInfo.getPayname().equals(mPreOrderInfo.getPayList().get(i).getPayname()) && currentPayInfo.getId()== mPreOrderInfo.getPayList().get(i).getId() ){
				lastSelectPayPosition=i;//记录新的位置
			}else {
				otherPayList.add(mPreOrderInfo.getPayList().get(i).clone());
			}

		}


		((PayCenterAdapter)mPayGridview.getAdapter()).notifyDataSetChanged();

		//只处理支持的支付方式，其它提示不支持
				if (currentPayInfo.getId()==1||currentPayInfo.getId()==12||currentPayInfo.getId()==3||currentPayInfo.getId()==2||currentPayInfo.getId()==18||currentPayInfo.getId()==19||currentPayInfo.getId()==17) {
				// Reached only for channel ids 1, 12, 3, 2, 18, 19 and 17; the title shows the
				// channel name or an empty string.
				mTvTitle.setText(TextUtils.isEmpty(currentPayInfo.getPayname())?"":currentPayInfo.getPayname());
				//渠道手续费
				double feeToll;
				try {
					// payfee is a fraction of the price; a missing or non-numeric value counts as
					// no fee.
					feeToll= Double.parseDouble(currentPayInfo.getPayfee());
				}catch (Exception e){
					feeToll=0;
					e.printStackTrace();
				}
				// With a voucher, the fee is taken on the order amount minus the voucher, not on
				// the pay amount.
				if (mSelectVoucher!=null){
					//使用代金券后的价格，计算手续费
					DecimalFormat df   = new DecimalFormat("0.00%");//格式化小数
					double voucherToll = 0;
					try {
						voucherToll= Double.parseDouble(mSelectVoucher.getType_amount());
					}catch (Exception e){
						voucherToll=0;
						e.printStackTrace();
					}

					// E.g. amount 100, voucher 10, payfee "0.02": fee 1.8 shown as "1.8 (2.00% )"
					// and final price 91.8; a zero fee shows "0" and the plain remainder.
					double fee= MathUtil.multiply(MathUtil.subtract(mPreOrderInfo.getAmount(),voucherToll),feeToll);
					if (fee>0){

						String strFee=fee+" ("+df.format(feeToll)+" )";


						mTvFee.setText(strFee);
						double finalFee = MathUtil.add(MathUtil.subtract(mPreOrderInfo.getAmount(),voucherToll),fee);
						mTvFeeFinal.setText(finalFee+"");
					}else {
						mTvFee.setText("0");
						mTvFeeFinal.setText(MathUtil.subtract(mPreOrderInfo.getAmount(),voucherToll)+"");
					}



				}else {

					DecimalFormat df   = new DecimalFormat("0.00%");//格式化小数
					// E.g. amount 100 with payfee "0.02" shows "2.0 (2.00% )" and a final price of
					// 102.0; the percent pattern scales the fraction by 100.
					String  fee = MathUtil.multiply(mPreOrderInfo.getAmount(),feeToll) +" ("+df.format(feeToll)+" )";

					mTvFee.setText(fee);
					double finalFee = MathUtil.add(mPreOrderInfo.getAmount(),MathUtil.multiply(mPreOrderInfo.getAmount(),feeToll));

					mTvFeeFinal.setText(finalFee+"");
				}
				//渠道有手续费，则显示渠道否则隐藏
				if (feeToll>0&&mPreOrderInfo.getTollData()!=null){
					if ("1".equals(mPreOrderInfo.getTollData().getShowTollStatus())){

						mLayoutFee.setVisibility(View.VISIBLE);
					}else {
						mLayoutFee.setVisibility(View.GONE);
					}
					if ("1".equals(mPreOrderInfo.getTollData().getShowCompensationStatus())){

						mLayoutFeeDes.setVisibility(View.VISIBLE);
					}else {
						mLayoutFeeDes.setVisibility(View.GONE);
					}
				}else {

					mLayoutFee.setVisibility(View.GONE);
					mLayoutFeeDes.setVisibility(View.GONE);
				}


					// Any supported channel enables the pay button, even while the grid is folded.
					mBtPay.setVisibility(View.VISIBLE);

			} else {
				// The unsupported channel stays as currentPayInfo and the button keeps its
				// previous visibility; only a toast naming it is shown.
				ToastUtil.showToastShort(String.format(ReflectResource.getInstance(this).getString("evbenia_java_pay_nozhichi_lable"),currentPayInfo.getPayname()),this);
			}

	}
}
