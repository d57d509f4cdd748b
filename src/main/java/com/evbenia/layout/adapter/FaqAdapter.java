/*
 * Backs an expandable list of FAQs in which each FaqInfo is one group whose title is the question
 * and whose single child is the answer. Data arrives through setData. Until then faqs is null and
 * the count methods report zero groups, so the view renders nothing. Group and child rows each
 * recycle through their own holder kept in the view tag.
 */
package com.evbenia.layout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evbenia.layout.bean.FaqInfo;
import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.ArrayList;

public class FaqAdapter extends BaseExpandableListAdapter {
    /**
     * Null until setData runs. Every count and getter method checks it, while the view builders
     * assume it is already set.
     */
    public ArrayList<FaqInfo> faqs;
    private Context               mContext;

    public FaqAdapter(Context mContext) {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.mContext = mContext;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the answer whatever childPosition is, since each group has exactly one child.
        return faqs == null ? null : faqs.get(groupPosition).getFaq_lan_answer();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition,
                             int childPosition,
                             boolean isLastChild,
                             View convertView,
                             ViewGroup parent) {

        FaqChildViewHolder viewHolder;
        // Child rows are built from their own layout with a FaqChildViewHolder in the tag, while
        // group rows use a separate layout and holder.
        if (convertView == null) {
            convertView = ReflectResource.getInstance(mContext).getLayoutView("evbenia_item_faq_child");
            viewHolder = new FaqChildViewHolder();
            viewHolder.contentView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "evbenia_item_faq_child_tv_content");
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FaqChildViewHolder) convertView.getTag();
        }
        viewHolder.contentView.setText(faqs.get(groupPosition).getFaq_lan_answer());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group holds exactly one child, the answer text, so childPosition reaching the other
        // methods is 0.
        return faqs == null ? 0 : 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return faqs == null ? null : faqs.get(groupPosition).getFaq_lan_question();
    }

    @Override
    public int getGroupCount() {
        return faqs == null ? 0 : faqs.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition,
                             boolean isExpanded,
                             View convertView,
                             ViewGroup parent) {

        FaqGroupViewHolder viewHolder;
        if (convertView == null) {
            convertView = ReflectResource.getInstance(mContext).getLayoutView("evbenia_item_faq_parent");
            viewHolder = new FaqGroupViewHolder();
            viewHolder.titleView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(convertView, "evbenia_item_faq_parent_tv_title");
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FaqGroupViewHolder) convertView.getTag();
        }
        // Four leading spaces indent the question text; the title view itself is reused from the
        // holder.
        viewHolder.titleView.setText("    " + faqs.get(groupPosition).getFaq_lan_question());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class FaqGroupViewHolder {
        TextView titleView;

        private FaqGroupViewHolder() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }

    private class FaqChildViewHolder {
        TextView contentView;

        private FaqChildViewHolder() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }

    public void setData(ArrayList<FaqInfo> data) {
        this.faqs = data;
    }

}
