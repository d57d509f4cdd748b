/*
 * Lists payment vouchers for a given amount, with a "no voucher" entry added at the top, and
 * reports the choice through the callback. The result is code 0 with null for no voucher, or 1
 * with the chosen PayVoucher. The constructor builds the display list and the starting position,
 * and onCreate inflates the views, binds the adapter, scrolls to that position and wires the
 * listeners. Tapping a voucher that cannot be used only shows a toast and leaves the dialog open.
 */
package com.evbenia.layout.dialog.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evbenia.layout.adapter.VoucherAdapter;
import com.evbenia.layout.base.BaseDialog;
import com.evbenia.layout.bean.PayVoucher;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.util.MathUtil;
import com.evbenia.layout.util.ToastUtil;
import com.pudding.resloader.ReflectResource;

import java.util.ArrayList;

public class VoucherSelectDialog extends BaseDialog implements View.OnClickListener,AdapterView.OnItemClickListener {

    /**
     * Compared against each voucher's minimum before it can be chosen.
     */
    private double amount;
    private VoucherAdapter voucherAdapter;
    private ActionCallBack callback;
    /**
     * A position in the display list, offset by one for the added entry at index 0. It stays 0
     * when no voucher is marked.
     */
    private int selectedIndex;

    private View mContentView;
    private ImageView btnBack;
    private ListView listVouchers;
    /**
     * Holds the added entry at index 0 followed by the caller's vouchers in order. It is empty
     * when the caller passes null or an empty list.
     */
    ArrayList<PayVoucher> vouchers;

    public VoucherSelectDialog(Context context,double amount, ArrayList<PayVoucher> vouchers,ActionCallBack callback) {
        super(context);

        this.amount=amount;
        this.vouchers=new ArrayList<PayVoucher>();
        if(vouchers!=null&&vouchers.size()>=1) {
            for (int i=0;i<vouchers.size();i++) {
                // Only the first voucher marked "1" counts. For example, if the second input
                // voucher is marked, i = 1 and selectedIndex = 2.
                if (vouchers.get(i).getIsSelect().equals("1")){
                    selectedIndex=i+1;
                    break;
                }
            }
            // The added entry has id "-1", minimum 0 and using "0", so it passes the usable
            // branch. It is marked selected only when no real voucher is.
            PayVoucher v=new PayVoucher();
            v.setType_name(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_voucher_no"));
            v.setType_id("-1");
            v.setType_Minimum("0");
            v.setType_amount("0");
            v.setUsing("0");
            if (selectedIndex>0){
                v.setIsSelect("0");
            }else{
                v.setIsSelect("1");
            }
            this.vouchers.add(v);
            this.vouchers.addAll(vouchers);
        }
        this.callback=callback;
    }

    private void initData() {
        voucherAdapter=new VoucherAdapter(mContext, vouchers);
        listVouchers.setAdapter(voucherAdapter);
        // Scrolls the list so the preselected entry is in view. The adapter draws the selection
        // from each voucher's isSelect value.
        listVouchers.setSelection(selectedIndex);
    }

    private void initListener() {
        btnBack.setOnClickListener(this);
        listVouchers.setOnItemClickListener(this);
    }

    private void initView() {
        btnBack = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,"evbenia_select_voucher_iv_back");
        listVouchers = (ListView)ReflectResource.getInstance(mContext).getWidgetView(mContentView,"evbenia_select_voucher_lv_voucher");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnBack.getId()) {
            DialogManager.getInstance().dismissVoucherDialog();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView =  ReflectResource.getInstance(mContext).getLayoutView("evbenia_dialog_select_voucher");
        setContentView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initView();
        initData();
        initListener();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // The position indexes the display list directly because the list has no header rows.
        PayVoucher v=vouchers.get(position);
        if (v.getUsing().equals("0")){
            // An id of "-1" marks the added entry. The callback is then called without a null
            // check, so it must be non-null.
            if (v.getType_id().equals("-1")){
                //选择不使用代价券
                DialogManager.getInstance().dismissVoucherDialog();
                callback.onActionResult(0, null);
            }else{
                // The checks run in order: minimum amount, then end time, then start time, and the
                // first one that fails shows its toast. For example, amount 30 against a minimum
                // of "50" shows a toast with 50 filled into the message.
                if (amount<Double.parseDouble(vouchers.get(position).getType_Minimum())){
                    ToastUtil.showToastShort(String.format(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_voucher_zuidi"),vouchers.get(position).getType_Minimum()),mContext);
                }else if(System.currentTimeMillis()>MathUtil.multiply(Double.parseDouble(vouchers.get(position).getType_etime()),1000.0)){
                    // Start and end times are in seconds and are multiplied by 1000 to compare
                    // with currentTimeMillis. For example, an end time of "100" becomes 100000 ms.
                    ToastUtil.showToastShort(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_voucher_guoqi"),mContext);
                }else if(System.currentTimeMillis()<MathUtil.multiply(Double.parseDouble(vouchers.get(position).getType_stime()),1000.0)){
                    ToastUtil.showToastShort(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_voucher_noqiyong"),mContext);
                }else{
                    // All checks passed, so the dialog closes and the chosen voucher is reported
                    // with code 1.
                    DialogManager.getInstance().dismissVoucherDialog();
                    callback.onActionResult(1, vouchers.get(position));
                }
            }

        }else if(v.getUsing().equals("1")){
            ToastUtil.showToastShort(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_voucher_using"),mContext);
        }else if(v.getUsing().equals("2")){
            ToastUtil.showToastShort(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_voucher_shixiao"),mContext);
        }else{
            // Any using value other than "0", "1" or "2" gets its own toast, and nothing is
            // selected.
            ToastUtil.showToastShort(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_voucher_noshiyong"),mContext);
        }

    }
}
