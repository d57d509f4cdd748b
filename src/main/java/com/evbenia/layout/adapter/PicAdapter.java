/*
 * Supplies one image row per URL string, handing each URL and its RadiusImageView to a shared
 * ImageLoader. A placeholder drawable is set as the background on every bind. setUrls swaps the
 * list and redraws, and a null list yields no rows.
 */
package com.evbenia.layout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evbenia.layout.widget.selectzoneutils.RadiusImageView;
import com.pudding.imageloader.ImageLoader;
import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.List;

public class PicAdapter extends BaseAdapter {

    private Context                      mContext;
    private List<String>                 urls;
    private ImageLoader                  imageLoader;

    public PicAdapter(Context mContext, List<String> urls) {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.mContext = mContext;
        this.urls = urls;
        // Obtained once in the constructor with fixed arguments and reused for every row.
        this.imageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return urls != null ? urls.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return urls.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PicViewHolder holder = null;
        if (view == null) {
            // A holder is created and tagged only for a newly inflated row; recycled rows reuse
            // the image view already looked up.
            holder = new PicViewHolder();
            view = ReflectResource.getInstance(mContext).getLayoutView("evbenia_item_feedback_detail_pic");
            holder.picView = (RadiusImageView) ReflectResource.getInstance(mContext).getWidgetView(view, "evbenia_item_feedback_detail_iv_pic");
            view.setTag(holder);
        } else {
            holder = (PicViewHolder) view.getTag();
        }

        String url = urls.get(i);
        // Set on every bind so that a recycled view starts from the placeholder background before
        // the new URL is loaded into it.
        holder.picView.setBackgroundDrawable(ReflectResource.getInstance(mContext).getDrawable("evbenia_ic_default"));
        imageLoader.loadImage(url, holder.picView, true, 6);

        return view;
    }

    class PicViewHolder {
        RadiusImageView picView;

        PicViewHolder() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }
}
