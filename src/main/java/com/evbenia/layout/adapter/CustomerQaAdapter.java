/*
 * Shows a collapsible question-and-answer list in which each CusQaInfo row has a clickable title
 * that hides or reveals its answer and flips an arrow icon. Expansion state lives on the CusQaInfo
 * itself, so getView re-applies the arrow and the answer visibility whenever a recycled row is
 * rebound. When a row opens, the adapter reports the row's screen position and its
 * title-plus-spacer height to the OnChangeScrollHeighListener given at construction, so the host
 * can adjust its scrolling.
 */
package com.evbenia.layout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenia.layout.bean.CusQaInfo;
import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.ArrayList;

public class CustomerQaAdapter extends BaseAdapter {
    private       OnChangeScrollHeighListener scrollHeightListener;
    private       Context                     mContext;
    private       ArrayList<CusQaInfo>        list;

    /**
     * The listener is invoked on every expand, so callers pass a non-null one. The list must also
     * be non-null because getCount reads its size.
     */
    public CustomerQaAdapter(Context mContext, ArrayList<CusQaInfo> list, OnChangeScrollHeighListener listener) {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.mContext = mContext;
        this.list = list;
        this.scrollHeightListener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemViewHolder holder;
        if (convertView == null) {
            convertView = ReflectResource.getInstance(mContext).getLayoutView(
                    "evbenia_item_fragment_account_customer");
            holder = new ItemViewHolder();
            holder.titleView = (TextView) ReflectResource.getInstance(mContext)
                    .getWidgetView(convertView, "evbenia_itemqa_tv_qa_title");
            holder.contentView = (TextView) ReflectResource.getInstance(mContext)
                    .getWidgetView(convertView, "evbenia_itemqa_tv_qa_content");
            holder.expandIcon = (ImageView) ReflectResource.getInstance(mContext)
                    .getWidgetView(convertView, "evbenia_itemqa_iv_expand");
            holder.titleLayout = (RelativeLayout) ReflectResource.getInstance(mContext)
                    .getWidgetView(convertView, "evbenia_itemqa_layout_qa_title");
            holder.spaceView = ReflectResource.getInstance(mContext)
                    .getWidgetView(convertView, "evbenia_itemqa_spaceView");
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        final CusQaInfo cusQaBean = list.get(position);
        holder.titleView.setText(cusQaBean.getQuestion());
        holder.contentView.setText(cusQaBean.getAnswer());
        // Applied on every bind because a recycled view may still show the state of the row it
        // held before.
        if (cusQaBean.isExpand()) {
            holder.expandIcon.setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("evbenia_arrow_up"));
            holder.contentView.setVisibility(View.VISIBLE);
        } else {
            holder.expandIcon.setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("evbenia_arrow_down"));
            holder.contentView.setVisibility(View.GONE);
        }
        final ItemViewHolder holderRef = holder;
        final View           rowView   = convertView;
        // A new listener is attached on each bind so that a click acts on this position's bean and
        // this row's views, not on those of a row the view held earlier.
        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onClick(View v) {
                // Clears any animation on the answer text before the expansion state changes.
                holderRef.contentView.clearAnimation();
                if (cusQaBean.isExpand()) {
                    cusQaBean.setExpand(false);
                    holderRef.expandIcon.setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("evbenia_arrow_down"));
                    // Rotates the arrow from 180 to 0 degrees about its center over 350 ms and
                    // keeps the end frame, after the new drawable has already been swapped in.
                    RotateAnimation animation = new RotateAnimation(180f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(350);
                    animation.setFillAfter(true);
                    holderRef.expandIcon.startAnimation(animation);
                    holderRef.contentView.setVisibility(View.GONE);
                } else {
                    cusQaBean.setExpand(true);
                    holderRef.expandIcon.setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("evbenia_arrow_up"));
                    RotateAnimation animation = new RotateAnimation(180f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(350);
                    animation.setFillAfter(true);
                    holderRef.expandIcon.startAnimation(animation);
                    holderRef.contentView.setVisibility(View.VISIBLE);
                    // location[1] is the row's top in screen pixels. The second argument adds the
                    // title and spacer heights from the last layout pass, so views that were never
                    // measured contribute 0.
                    int[] location = new int[2];
                    rowView.getLocationOnScreen(location);
                    scrollHeightListener.onScrollHeighChangeListener(location[1], holderRef.titleLayout.getMeasuredHeight() + holderRef.spaceView.getMeasuredHeight());

                }

            }
        });

        return convertView;
    }

    /**
     * Callback for hosts that scroll after a row opens: scrollY is a screen Y coordinate and dis
     * is a pixel height.
     */
    public interface OnChangeScrollHeighListener {
        public void onScrollHeighChangeListener(int scrollY, int dis);
    }

    public class ItemViewHolder {
        RelativeLayout titleLayout;
        TextView       titleView;
        TextView       contentView;
        ImageView      expandIcon;
        View           spaceView;

        public ItemViewHolder() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }
}
