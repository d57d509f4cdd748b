/*
 * Lists payment vouchers, each row showing the voucher name, an expiry line and a status badge
 * whose text and backgrounds follow the voucher's using flag. The constructor takes a raw list
 * that must hold only PayVoucher entries, since getView reads each one as PayVoucher. The list
 * must also be non-null because getCount reads its size.
 */
package com.evbenia.layout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenia.layout.bean.PayVoucher;
import com.evbenia.layout.util.DateTimeUtil;
import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.ArrayList;

/**
 * 代金券适配器
 */
public class VoucherAdapter extends BaseAdapter {
    private Context            mContext;
    private ArrayList<PayVoucher> list;

    public VoucherAdapter(Context mContext, ArrayList list) {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size() ;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is built on each call. It is filled and tagged only when a new row is inflated;
        // otherwise it is replaced by the holder already in the tag.
        VoucherViewHolder holder=new VoucherViewHolder();

            if (convertView == null) {
                convertView = ReflectResource.getInstance(mContext).getLayoutView("evbenia_item_vouchers");
                holder.nameView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "evbenia_itemvoucher_tv_vou_name");
                holder.typeView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "evbenia_itemvoucher_tv_vou_type");
                holder.timeView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "evbenia_itemvoucher_tv_vou_time");
                holder.topLayout = (RelativeLayout) ReflectResource.getInstance(mContext).getWidgetView(convertView, "evbenia_itemvoucher_bg_vou_top");
                convertView.setTag(holder);
            } else {
                holder = (VoucherViewHolder) convertView.getTag();
            }

        PayVoucher bean = list.get(position);
        // The name is set first. The time line that follows prefixes a label to the formatted
        // expiry, and Long.parseLong throws NumberFormatException on a non-numeric value.
        holder.nameView.setText(bean.getType_name());
        // getType_etime holds a decimal long; the "no voucher" row of the select dialog has none.
        holder.timeView.setText(bean.getType_etime() == null ? "" : ReflectResource.getInstance(mContext).getString("evbenia_java_adapter_voucher_jiezhi")+DateTimeUtil.formatTimestamp(Long.parseLong(bean.getType_etime())));
        // The using flag must be non-null. "0" gives the unused badge, "1" the used badge, and any
        // other value falls to the expired styling.
        String usingState = bean.getUsing();
        // Each branch sets both the badge and the top strip backgrounds, so a recycled row keeps
        // none of the colors of its previous voucher.
        if(usingState.equals("0")){  //未使用
            holder.typeView.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_adapter_voucher_nouse"));
            holder.typeView.setBackgroundDrawable(ReflectResource.getInstance(mContext).getDrawable("evbenia_background_vouchers_corners_new"));
            holder.topLayout.setBackgroundDrawable(ReflectResource.getInstance(mContext).getDrawable("evbenia_background_vouchers_top_corner_new"));
        }else if(usingState.equals("1")){  //已使用
            holder.typeView.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_adapter_voucher_useed"));
            holder.typeView.setBackgroundDrawable(ReflectResource.getInstance(mContext).getDrawable("evbenia_background_vouchers_corners_used"));
            holder.topLayout.setBackgroundDrawable(ReflectResource.getInstance(mContext).getDrawable("evbenia_background_vouchers_top_corner_used"));
        }else{   //已过期
            holder.typeView.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_adapter_voucher_guoqi"));
            holder.typeView.setBackgroundDrawable(ReflectResource.getInstance(mContext).getDrawable("evbenia_background_vouchers_corners_other"));
            holder.topLayout.setBackgroundDrawable(ReflectResource.getInstance(mContext).getDrawable("evbenia_background_vouchers_top_corner_other"));
        }
        return convertView;
    }

    /**
     * Public holder whose package-private fields are filled only when a row is first inflated.
     */
    public class VoucherViewHolder {
        TextView nameView;
        TextView typeView;
        TextView timeView;
        RelativeLayout topLayout;

        public VoucherViewHolder() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }
}
