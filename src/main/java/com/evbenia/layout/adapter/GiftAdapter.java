/*
 * Shows a list of GameGift entries, one row each with a logo, name, content text and a get button.
 * The list can be swapped through setGifts, which also refreshes the view, and a null list shows
 * as empty. Each row's views are found once by name through ReflectResource and cached in a holder
 * tag. Every bind then fills the texts, resets the button background and hands the logo URL to the
 * adapter's ImageLoader.
 */
package com.evbenia.layout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbenia.layout.bean.GameGift;
import com.pudding.imageloader.ImageLoader;
import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.List;

public class GiftAdapter extends BaseAdapter {
	private Context mContext;
	private List<GameGift> gifts;
	private ImageLoader imageLoader;

	public GiftAdapter(Context mContext, List<GameGift> gifts) {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
		this.mContext = mContext;
		this.gifts = gifts;
		// A single loader is obtained here with these arguments and is shared by every row this
		// adapter binds.
		this.imageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
	}

	class GiftViewHolder {
		ImageView logoImage;
		TextView nameText;
		TextView detailText;
		TextView getButton;

		GiftViewHolder() {
			if (Boolean.FALSE) {
				System.out.println(AntilazyLoad.class);
			}
		}
	}

	public void setGifts(List<GameGift> gifts) {
		this.gifts = gifts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of throwing. getItem and getView do not check for
		// null, since the list view asks only for positions below this count.
		return gifts != null ? gifts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftViewHolder holder;
		if (convertView == null) {
			holder = new GiftViewHolder();
			convertView = ReflectResource.getInstance(mContext).getLayoutView("evbenia_item_fragment_gift");
			holder.logoImage = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(convertView,
					"evbenia_itemgift_iv_gift_main_info_logo");
			holder.nameText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView,
					"evbenia_itemgift_iv_gift_main_info_name");
			holder.detailText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView,
					"evbenia_itemgift_iv_gift_main_info_detail");
			holder.getButton = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView,
					"evbenia_itemgift_iv_gift_main_info_get");

			convertView.setTag(holder);
		} else {
			// Recycled rows always carry a GiftViewHolder, because only the branch above creates
			// rows.
			holder = (GiftViewHolder) convertView.getTag();
		}

		GameGift gift = gifts.get(position);
		// The background is set on every bind, not only when the row is built, so each reused row
		// gets it again.
		holder.getButton.setBackgroundDrawable(ReflectResource.getInstance(mContext).getDrawable("evbenia_background_login_button_nomal"));
		holder.nameText.setText(gift.getGift_name());
		holder.detailText.setText(gift.getGift_content());
		// Runs on every bind, so a recycled row is pointed at the logo of the gift it now shows.
		imageLoader.loadImage(gift.getPic(), holder.logoImage, true);
		return convertView;
	}
}
