/*
 * Shows a grid of picture slots, each PictrueInfo being either a real picture or a placeholder. A
 * placeholder has an empty local path and an empty URL, and its slot shows only the add image.
 * Other slots show the picture, loaded from the local path when one is set and otherwise from the
 * URL, together with a delete image. Pressing delete removes that entry from the shared list. When
 * the list held five entries and none was a placeholder at index 0, delete then puts a placeholder
 * at the front before refreshing.
 */
package com.evbenia.layout.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evbenia.layout.bean.PictrueInfo;
import com.pudding.imageloader.ImageLoader;
import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.List;

public class PictureAdapter extends BaseAdapter {
	private Context mContext;
	private List<PictrueInfo> pictures;
	private ImageLoader imageLoader;

	public PictureAdapter(Context context, List<PictrueInfo> pictures) {
		super();
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
		this.mContext = context;
		// The list is kept by reference, so the delete handler's changes are made to the caller's
		// list.
		this.pictures = pictures;
		this.imageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
	}

	class PictureViewHolder {
		ImageView addImage;
		ImageView picImage;
		ImageView deleteImage;

		PictureViewHolder() {
			if (Boolean.FALSE) {
				System.out.println(AntilazyLoad.class);
			}
		}
	}

	@Override
	public int getCount() {
		return pictures != null ? pictures.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PictureViewHolder holder;
		if (convertView == null) {
			holder = new PictureViewHolder();
			convertView = ReflectResource.getInstance(mContext).getLayoutView("evbenia_item_feedback");
			holder.addImage = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(convertView,
					"evbenia_item_feedback_iv_add");
			holder.picImage = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(convertView,
					"evbenia_item_feedback_iv_pic");
			holder.deleteImage = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(convertView,
					"evbenia_item_feedback_iv_delete");
			convertView.setTag(holder);
		} else {
			holder = (PictureViewHolder) convertView.getTag();
		}

		PictrueInfo pictrueInfo = pictures.get(position);
		// The visibility of all three images is set in both branches, because a recycled slot may
		// have shown the other state before.
		if (TextUtils.isEmpty(pictrueInfo.getLocalPath()) && TextUtils.isEmpty(pictrueInfo.getUrl())) {
			holder.addImage.setVisibility(View.VISIBLE);
			holder.picImage.setVisibility(View.GONE);
			holder.deleteImage.setVisibility(View.GONE);
		} else {
			holder.addImage.setVisibility(View.GONE);
			holder.picImage.setVisibility(View.VISIBLE);
			holder.deleteImage.setVisibility(View.VISIBLE);
			// A local path wins over a URL. The flag and count passed to ImageLoader differ
			// between the two sources.
			if (!TextUtils.isEmpty(pictrueInfo.getLocalPath())) {
				imageLoader.loadImage(pictrueInfo.getLocalPath(), holder.picImage, false);
			} else {
				imageLoader.loadImage(pictrueInfo.getUrl(), holder.picImage, true, 3);
			}
			// The delete listener is attached only to picture slots, and it captures the position
			// as it was when this slot was bound.
			holder.deleteImage.setOnClickListener(new View.OnClickListener() {
				{
					if (Boolean.FALSE) {
						System.out.println(AntilazyLoad.class);
					}
				}

				@Override
				public void onClick(View v) {
					// The count is read before removal, and hasNullData checks whether index 0
					// already holds a placeholder.
					int count = pictures.size();
					boolean hasNullData = TextUtils.isEmpty(pictures.get(0).getUrl())
							&& TextUtils.isEmpty(pictures.get(0).getLocalPath());
					pictures.remove(position);
					// With five real pictures, deleting one leaves four, and a placeholder is put
					// at index 0, giving five slots again. With [placeholder, a, b, c, d],
					// hasNullData is true, so deleting b leaves four entries and nothing is added.
					if (count == 5 && !hasNullData) {
						// 添加空数据，用于显示添加图片的图标
						pictures.add(0, new PictrueInfo());
					}
					notifyDataSetChanged();
				}
			});
		}

		return convertView;
	}
}
