/*
 * Lists MessageInfoBean entries, showing each message's content over a background drawable chosen
 * by its is_no_view value. setMessages swaps the list and refreshes the view, and a null list
 * counts as empty. Row views are looked up by name through ReflectResource once, then reused
 * through a holder kept in the row's tag.
 */
package com.evbenia.layout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenia.layout.bean.MessageInfoBean;
import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
	private Context mContext;
	private List<MessageInfoBean> messages;

	public MessageAdapter(Context context, List<MessageInfoBean> messages) {
		super();
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
		mContext = context;
		this.messages = messages;
	}

	class MessageViewHolder {
		RelativeLayout bodyLayout;
		TextView infoText;

		MessageViewHolder() {
			if (Boolean.FALSE) {
				System.out.println(AntilazyLoad.class);
			}
		}
	}

	public void setMessages(List<MessageInfoBean> messages) {
		this.messages = messages;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are not called for it.
		return messages != null ? messages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MessageViewHolder holder;
		if (convertView == null) {
			// In this adapter the layout is inflated before the holder is created; the order does
			// not matter, since the holder is filled only after the layout exists.
			convertView = ReflectResource.getInstance(mContext).getLayoutView("evbenia_item_fragment_message");
			holder = new MessageViewHolder();
			holder.bodyLayout = (RelativeLayout) ReflectResource.getInstance(mContext).getWidgetView(convertView,
					"evbenia_itemmsg_rlay_account_main_message_adapter_body");

			holder.infoText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView,

					"evbenia_itemmsg_tv_account_main_message_adapter_info");
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}
		MessageInfoBean message = messages.get(position);
		// A value of 0 picks the "read_no" drawable and 1 picks "read_yes". Any other value leaves
		// the background unchanged, so a recycled row keeps whatever the previous message set.
		if (message.getIs_no_view() == 0) {
			holder.bodyLayout.setBackgroundDrawable(ReflectResource.getInstance(mContext).getDrawable("evbenia_ic_message_main_message_read_no"));
		} else if (message.getIs_no_view() == 1) {
			holder.bodyLayout.setBackgroundDrawable(ReflectResource.getInstance(mContext).getDrawable("evbenia_ic_message_main_message_read_yes"));
		}

		// The content is set on every bind, so a reused row never shows text from its earlier
		// position.
		holder.infoText.setText(message.getContent());
		return convertView;
	}
}
