/*
 * Fills a grid with PayInfo entries, each cell showing a payment image and name. The list is given
 * once at construction, and a null list shows nothing. Cells are built from a layout resolved by
 * name through ReflectResource. Their image and text views are cached in a holder tag, so each
 * bind only loads the image through the adapter's ImageLoader and sets the name.
 */
package com.evbenia.layout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbenia.layout.bean.PayInfo;
import com.pudding.imageloader.ImageLoader;
import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.ArrayList;

public class PayCenterAdapter extends BaseAdapter {

	/**
	 * The list and context are package-visible and are read on every bind. Replacing the list from
	 * elsewhere takes effect at the next refresh.
	 */
	ArrayList<PayInfo> payInfoList;
	Context context;
	private ImageLoader imageLoader;

	public PayCenterAdapter(Context context,
			ArrayList<PayInfo> payInfoList) {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
		this.payInfoList = payInfoList;
		this.context = context;
		// Obtained once per adapter with these arguments; every cell's image goes through this
		// loader.
		imageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid instead of an exception.
		return payInfoList == null ? 0 : payInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return payInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayCenterViewHolder holder;
		if (convertView == null) {
			holder = new PayCenterViewHolder();
			convertView = ReflectResource.getInstance(context).getLayoutView("evbenia_item_activity_paycenter_grid");
			holder.payImage = (ImageView) ReflectResource.getInstance(context).getWidgetView(convertView,
					"evbenia_payitem_img_pay_type");
			holder.nameText = (TextView) ReflectResource.getInstance(context).getWidgetView(convertView,
					"evbenia_payitem_tv_pay_name");

			convertView.setTag(holder);
		} else {
			holder = (PayCenterViewHolder) convertView.getTag();
		}
		// The entry is fetched by position twice, once for the image and once for the name, so
		// both values come from the same element only while the list is not changed between the
		// two reads.
		imageLoader.loadImage(payInfoList.get(position).getPayimg(),
				holder.payImage, true);
		holder.nameText.setText(payInfoList.get(position).getPayname());
		return convertView;
	}

	/**
	 * Caches the two cell views, so recycled cells are rebound with a single tag read.
	 */
	class PayCenterViewHolder {
		ImageView payImage;
		TextView nameText;

		PayCenterViewHolder() {
			if (Boolean.FALSE) {
				System.out.println(AntilazyLoad.class);
			}
		}
	}
}
