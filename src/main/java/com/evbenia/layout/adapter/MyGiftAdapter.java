/*
 * Lists GameGift entries owned by the user, showing logo, name, the gift_etime value and the gift
 * key. Each row has a copy control that places the key on the clipboard and shows a toast.
 * setGifts swaps the list and refreshes the view, and a null list shows no rows. Row views are
 * resolved by name through ReflectResource once and cached in a holder tag. All values and the
 * click listener are set again on every bind.
 */
package com.evbenia.layout.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenia.layout.bean.GameGift;
import com.evbenia.layout.util.ToastUtil;
import com.pudding.imageloader.ImageLoader;
import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.List;

public class MyGiftAdapter extends BaseAdapter {
	private Context mContext;
	private List<GameGift> gifts;
	private ImageLoader imageLoader;

	public MyGiftAdapter(Context mContext, List<GameGift> gifts) {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
		this.mContext = mContext;
		this.gifts = gifts;
		// The loader is obtained once with these arguments and shared by all rows of this adapter.
		this.imageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
	}

	class MyGiftViewHolder {
		ImageView logoImage;
		TextView nameText;
		TextView timeText;
		RelativeLayout codeLayout;
		TextView codeText;
		TextView copyText;

		MyGiftViewHolder() {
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
		// A null list counts as zero rows, so the unchecked getItem and getView are never reached
		// with it.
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
		MyGiftViewHolder holder;
		if (convertView == null) {
			holder = new MyGiftViewHolder();
			convertView = ReflectResource.getInstance(mContext).getLayoutView("evbenia_item_fragment_gift_my");
			holder.logoImage = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(convertView,
					"evbenia_itemgiftmy_iv_gift_main_my_logo");
			holder.nameText =  (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView,
					"evbenia_itemgiftmy_tv_gift_main_my_name");
			holder.timeText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView,
					"evbenia_itemgiftmy_tv_gift_main_my_time");
			holder.codeLayout = (RelativeLayout) ReflectResource.getInstance(mContext).getWidgetView(convertView,
					"evbenia_itemgiftmy_rlay_gift_main_my_codebody");
			holder.codeText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView,
					"evbenia_itemgiftmy_tv_gift_main_my_code");
			holder.copyText =  (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView,
					"evbenia_itemgiftmy_tv_gift_main_my_copy");
			convertView.setTag(holder);
		} else {
			holder = (MyGiftViewHolder) convertView.getTag();
		}

		// The gift is final so the click listener below can capture it. Each listener therefore
		// copies the key of the gift bound at that moment.
		final GameGift gift = gifts.get(position);
		// The code box background is reapplied on every bind rather than only when the row is
		// built.
		holder.codeLayout.setBackgroundDrawable(ReflectResource.getInstance(mContext).getDrawable("evbenia_view_bg_radius_solid_ffffff_stroke_c2c2c2"));
		holder.nameText.setText(gift.getGift_name());
		holder.timeText.setText(gift.getGift_etime());
		holder.codeText.setText(gift.getGift_key());
		imageLoader.loadImage(gift.getPic(), holder.logoImage, true);
		// A new listener replaces the previous one on each bind, so a recycled row's copy control
		// always refers to the gift it currently shows.
		holder.copyText.setOnClickListener(new View.OnClickListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void onClick(View v) {
				// getSystemService can return null. In that case the clip is built but nothing is
				// copied and no toast appears.
				ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				// "giftcode" is only the clip's label; the copied text is the gift key.
				ClipData clip = ClipData.newPlainText("giftcode", gift.getGift_key());
				if (cmb != null) {
					cmb.setPrimaryClip(clip);
					// The toast text is looked up by resource name, so it follows the app's
					// localized strings.
					ToastUtil.showToastShort(ReflectResource.getInstance(mContext).getString("evbenia_java_adapter_gift_copy_success"), mContext);
				}
			}
		});

		return convertView;
	}
}
