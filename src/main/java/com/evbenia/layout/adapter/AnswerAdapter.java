/*
 * Feeds a list view with feedback answers, one text row per AnswerInfo, each reading "name：answer"
 * with the name part colored by who wrote it. The constructor resolves three colors and two
 * fallback labels once by resource name. getView recycles rows through a holder kept in the view
 * tag, then bindAnswer styles the text. setAnswers swaps the whole list and asks the view to
 * redraw, and a null list shows as zero rows.
 */
package com.evbenia.layout.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbenia.layout.bean.AnswerInfo;
import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.List;

public class AnswerAdapter extends BaseAdapter {

    private Context                      mContext;
    private List<AnswerInfo>             answers;
    /**
     * Resolved once in the constructor so that binding a row does no resource lookup: gray is for
     * the answer text, blue for admin id "0", and green for any other id.
     */
    private int                          grayColor;
    private int                          greenColor;
    private int                          blueColor;
    private String                       myLabel;
    private String                       serviceLabel;

    public AnswerAdapter(Context mContext, List<AnswerInfo> answers) {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.mContext = mContext;
        this.answers = answers;
        this.grayColor = ReflectResource.getInstance(mContext).getColor("evbenia_gray_666666");
        this.greenColor = ReflectResource.getInstance(mContext).getColor("evbenia_green_12BF7D");
        this.blueColor = ReflectResource.getInstance(mContext).getColor("evbenia_blue_1A79FF");
        this.myLabel = ReflectResource.getInstance(mContext).getString("evbenia_layout_account_feedback_my");
        this.serviceLabel = ReflectResource.getInstance(mContext).getString("evbenia_layout_account_feedback_service");
    }

    /**
     * Builds a two-span SpannableString, falling back to myLabel for admin id "0" and to
     * serviceLabel otherwise, but only when the trimmed username is empty. For "Amy" and "hi",
     * text is "Amy：hi" and endIndex is 4, so indices 0 to 3 (the name plus the full-width colon)
     * get the author color and 4 to 6 stay gray.
     */
    private void bindAnswer(TextView view, AnswerInfo info) {
        String name = info.getFeedback_answer_admin_username().trim();
        if (TextUtils.isEmpty(name)) {
            if ("0".equals(info.getFeedback_answer_admin_id())) {
                name = myLabel;
            } else {
                name = serviceLabel;
            }
        }
        String text = name + "：" + info.getFeedback_answer();
        int endIndex;
        // Reached only if the chosen fallback label is itself empty; the colored span then covers
        // just the colon at index 0.
        if (TextUtils.isEmpty(name)) {
            endIndex = 1;
        } else {
            endIndex = name.length() + 1;
        }

        SpannableString style = new SpannableString(text);
        int             color = grayColor;
        if ("0".equals(info.getFeedback_answer_admin_id())) {
            color = blueColor;
        } else {
            color = greenColor;
        }
        style.setSpan(new ForegroundColorSpan(color), 0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(grayColor), endIndex, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(style);
    }

    public void setAnswers(List<AnswerInfo> infos) {
        this.answers = infos;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return answers != null ? answers.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return answers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AnswerViewHolder holder = null;
        // A row is inflated only when there is no view to recycle, and its holder is stored as the
        // tag so later calls skip the widget lookups.
        if (view == null) {
            holder = new AnswerViewHolder();
            view = ReflectResource.getInstance(mContext).getLayoutView("evbenia_item_feedback_detail_list");
            holder.contentView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(view, "evbenia_feedback_detail_item_tv_answer");
            view.setTag(holder);
        } else {
            holder = (AnswerViewHolder) view.getTag();
        }

        bindAnswer(holder.contentView, answers.get(i));

        return view;
    }

    class AnswerViewHolder {
        TextView contentView;

        AnswerViewHolder() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }

}
