/*
 * Lists PayRecord entries as rows showing a type label, a finish time and a signed amount. The
 * recharge mode decides the label, the sign and the text colour. Each row's three text views are
 * found by name once through ReflectResource and kept in a holder tag. Every bind then rewrites
 * all of them, so recycled rows show nothing from their previous record.
 */
package com.evbenia.layout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbenia.layout.bean.PayRecord;
import com.evbenia.layout.util.DateTimeUtil;
import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.ArrayList;

public class PayRecordAdapter extends BaseAdapter {

	private ArrayList<PayRecord> payRecords;
	private Context mContext;

	public PayRecordAdapter(ArrayList<PayRecord> records, Context context) {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
		// The list is stored by reference and must not be null, since getCount reads its size with
		// no check.
		payRecords = records;
		mContext = context;
	}

	@Override
	public int getCount() {

		// With no null check here, a null record list throws as soon as the list view asks for the
		// count.
		return payRecords.size();
	}

	@Override
	public Object getItem(int position) {

		return payRecords.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PayRecordViewHolder payRecordViewHolder = null;
		if (convertView == null) {
			convertView = ReflectResource.getInstance(mContext).getLayoutView("evbenia_item_fragment_account_pay_record");
			payRecordViewHolder = new PayRecordViewHolder();
			payRecordViewHolder.typeText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView,
					"evbenia_itemrecord_tv_order_type");
			payRecordViewHolder.timeText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView,
					"evbenia_itemrecord_tv_order_time");
			payRecordViewHolder.amountText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView,
					"evbenia_itemrecord_tv_order_amount");
			convertView.setTag(payRecordViewHolder);
		} else {
			payRecordViewHolder = (PayRecordViewHolder) convertView.getTag();
		}
		PayRecord payRecord = payRecords.get(position);
		// DateTimeUtil parses the record's finish time and formats it again with the pattern
		// year.month.day hours:minutes:seconds, using a 24-hour clock.
		payRecordViewHolder.timeText.setText(DateTimeUtil.formatDate(DateTimeUtil.parseDateTime(payRecord.getRecharge_finishTime()), "yyyy.MM.dd HH:mm:ss"));
		// Mode 0 gives a "+" amount in the yellow colour with the pay label. Every other mode
		// gives a "-" amount in black with the buy label; for an amount of 6, mode 0 shows "+6"
		// and mode 1 shows "-6".
		if(payRecord.getRecharge_mode() == 0){
			payRecordViewHolder.amountText.setText("+" + payRecord.getRecharge_amount());
			payRecordViewHolder.amountText.setTextColor(ReflectResource.getInstance(mContext).getColor("evbenia_yellow_f9cf2d"));
			payRecordViewHolder.typeText.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_adapter_record_pay"));
		}else{
			payRecordViewHolder.amountText.setText("-" + payRecord.getRecharge_amount());
			payRecordViewHolder.amountText.setTextColor(ReflectResource.getInstance(mContext).getColor("evbenia_black"));
			payRecordViewHolder.typeText.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_adapter_record_buy"));
		}
		return convertView;
	}

	/**
	 * Public, unlike the holders in the sibling adapters, though its fields stay package-visible.
	 */
	public class PayRecordViewHolder {

		TextView typeText;
		TextView timeText;
		TextView amountText;

		public PayRecordViewHolder() {
			if (Boolean.FALSE) {
				System.out.println(AntilazyLoad.class);
			}
		}
	}

}
