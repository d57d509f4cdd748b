/*
 * Feeds a list view with one row per FeedbackInfo, showing that entry's content text. The first
 * time a row is needed, its layout and text view are resolved by name through ReflectResource. The
 * text view is then kept in a holder stored as the row's tag, so recycled rows skip those lookups.
 */
package com.evbenia.layout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbenia.layout.bean.FeedbackInfo;
import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.List;

public class FeedbackAdapter extends BaseAdapter {
	private Context mContext=null;
	private List<FeedbackInfo> list;

	/**
	 * Caches the row's text view so that binding a recycled row needs only a tag read.
	 */
	static class FeedbackViewHolder {
		TextView itemText;

		FeedbackViewHolder() {
			if (Boolean.FALSE) {
				System.out.println(AntilazyLoad.class);
			}
		}
	}

	public FeedbackAdapter(Context context, List<FeedbackInfo> list) {
		super();
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
		this.mContext = context;
		this.list = list;
	}

	/**
	 * 获取反馈信息
	 */
	public FeedbackInfo getFeedbackInfo(int position) {
		// getItem delegates here, so both return the same element, and a position outside the list
		// throws from the list itself.
		return list.get(position);
	}

	@Override
	public int getCount() {
		// The list must not be null, since its size is read with no check.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return getFeedbackInfo(position);

	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an entry's id changes whenever entries before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedbackViewHolder holder;
		if (convertView == null) {
			holder = new FeedbackViewHolder();
			convertView = ReflectResource.getInstance(mContext).getLayoutView("evbenia_item_option_feedback");
			holder.itemText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView,
					"evbenia_feedback_accitem_item_text");
			convertView.setTag(holder);
		} else {
			// A row that arrives here was built by the branch above, so its tag is always a
			// FeedbackViewHolder.
			holder = (FeedbackViewHolder) convertView.getTag();
		}

		FeedbackInfo feedbackInfo = list.get(position);
		holder.itemText.setText(feedbackInfo.getContent());
		return convertView;
	}
}
