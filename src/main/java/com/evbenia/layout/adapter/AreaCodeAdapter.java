/*
 * Adapts a list of AreaListInfo entries for a list view, with each row showing the entry's English
 * name beside its area number. Rows are recycled through a holder kept in the view tag. setList
 * replaces the backing list and triggers a redraw. The list must be non-null, since getCount reads
 * its size directly.
 */
package com.evbenia.layout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbenia.layout.bean.AreaListInfo;
import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.List;

public class AreaCodeAdapter extends BaseAdapter {
    private Context       mContext = null;
    private List<AreaListInfo> list;

    public AreaCodeAdapter(Context mContext, List<AreaListInfo> list) {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Typed accessor that getItem delegates to; an out-of-range index throws from List.get.
     */
    public AreaListInfo getArea(int i) {
        return list.get(i);
    }

    /**
     * Stores the given reference without copying it, so the adapter reads whatever that list holds
     * at the next redraw.
     */
    public void setList(List<AreaListInfo> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return getArea(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AreaViewHolder viewHolder = null;
        // A fresh row looks up both text views once; recycled rows reuse them from the tag and
        // only get new text below.
        if (convertView == null) {
            viewHolder = new AreaViewHolder();
            convertView = ReflectResource.getInstance(mContext).getLayoutView("evbenia_pop_areacode_item");
            viewHolder.countryNameView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "evbenia_accitem_item_country_name");
            viewHolder.countryCodeView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "evbenia_accitem_item_country_code");
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AreaViewHolder) convertView.getTag();
        }

        AreaListInfo data = list.get(position);
        viewHolder.countryNameView.setText(data.getEname());
        viewHolder.countryCodeView.setText(data.getAreanum());

        return convertView;
    }

    class AreaViewHolder {
        TextView countryNameView;
        TextView countryCodeView;

        AreaViewHolder() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }

}
