/*
 * Lists UserInfo accounts in a pop-up, showing each account name, a marker on the entry selected
 * for login, and a delete image. Pressing delete has AccountRemover remove that account's stored
 * data, then takes the entry out of the list and refreshes. setUsers swaps the list by reference.
 * Row views are resolved by name through ReflectResource once and cached in a holder tag.
 */
package com.evbenia.layout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.data.AccountRemover;
import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.List;

public class UserAccountAdapter extends BaseAdapter {
	private Context mContext=null;
	private List<UserInfo> list;

	class UserAccountViewHolder {
		View selectPoint;
		TextView nameText;
		ImageView imageView;

		UserAccountViewHolder() {
			if (Boolean.FALSE) {
				System.out.println(AntilazyLoad.class);
			}
		}
	}

	public UserAccountAdapter(Context context, List<UserInfo> list) {
		super();
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
		this.mContext = context;
		// Stored by reference, so deletions made by the click handler change the caller's list.
		this.list = list;
	}
	
	public void setUsers(List<UserInfo> list){
		this.list = list;
		notifyDataSetChanged();
	}

	public UserInfo getUser(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		// The list must not be null; its size is read without a check.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Both accessors return the same element, and a position outside the list throws from the
		// list.
		return getUser(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UserAccountViewHolder holder;
		if (convertView == null) {
			holder = new UserAccountViewHolder();
			convertView = ReflectResource.getInstance(mContext).getLayoutView("evbenia_pop_option_item");
			holder.selectPoint = ReflectResource.getInstance(mContext).getWidgetView(convertView,
					"evbenia_accitem_view_select_point");

			holder.nameText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView,
					"evbenia_accitem_item_text");
			holder.imageView = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(convertView,
					"evbenia_accitem_delImage");

			convertView.setTag(holder);
		} else {
			holder = (UserAccountViewHolder) convertView.getTag();
		}
		UserInfo userInfo = list.get(position);
		holder.nameText.setText(userInfo.getAccount());
		// INVISIBLE keeps the marker's space in the layout, so names line up whether or not the
		// row is selected.
		if (userInfo.isLoginSelect()) {
			holder.selectPoint.setVisibility(View.VISIBLE);
		} else {
			holder.selectPoint.setVisibility(View.INVISIBLE);
		}
		// The listener is replaced on every bind and keeps the position this row had when it was
		// bound.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void onClick(View v) {
				// 删除本台手机上已经登陆的用户信息
				AccountRemover r = new AccountRemover(mContext);
				// The account and login type are read before the entry is removed from the list,
				// because after list.remove the index would point at a different user.
				r.setAccount(list.get(position).getAccount(), list.get(position).getLoginType());
				r.remove();
				// The stored data is removed first, then the in-memory entry, and only then is the
				// list view refreshed.
				list.remove(position);
				UserAccountAdapter.this.notifyDataSetChanged();
			}
		});

		return convertView;
	}

}
