/*
 * Renders a feedback history list in which each RecordInfo row shows the question text, up to four
 * styled answers and a reply button. Answers use the same styling as AnswerAdapter's bindAnswer:
 * "name：answer", with the name in blue for admin id "0", green otherwise, and the answer text in
 * gray. The reply button reports clicks, with the row position, to the optional OnClickListener
 * given at construction. setRecords replaces the list and redraws, and a null list shows zero
 * rows.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbenia.layout.bean.AnswerInfo;
import com.evbenia.layout.bean.RecordInfo;
import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter {

    private Context                      mContext;
    private List<RecordInfo>             records;
    /**
     * May be null, in which case clicks on the reply button are ignored.
     */
    private OnClickListener              clickListener;
    private int                          grayColor;
    private int                          greenColor;
    private int                          blueColor;
    private String                       myLabel;
    private String                       serviceLabel;

    public RecordAdapter(Context mContext, List<RecordInfo> records, OnClickListener listener) {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.mContext = mContext;
        this.records = records;
        this.clickListener = listener;
        this.grayColor = ReflectResource.getInstance(mContext).getColor("evbenia_gray_666666");
        this.greenColor = ReflectResource.getInstance(mContext).getColor("evbenia_green_12BF7D");
        this.blueColor = ReflectResource.getInstance(mContext).getColor("evbenia_blue_1A79FF");
        this.myLabel = ReflectResource.getInstance(mContext).getString("evbenia_layout_account_feedback_my");
        this.serviceLabel = ReflectResource.getInstance(mContext).getString("evbenia_layout_account_feedback_service");
    }

    /**
     * Walks the fixed answer views rather than the answers, so at most views.size() answers appear
     * and any extra answers are not shown. With two answers and four views, views 0 and 1 are
     * filled and shown while 2 and 3 are set GONE, which also hides answers a recycled row showed
     * before.
     */
    private void bindAnswers(ArrayList<TextView> views, ArrayList<AnswerInfo> answers) {
        for (int i = 0; i < views.size(); i++) {
            if (answers.size() > i) {
                views.get(i).setVisibility(View.VISIBLE);
                // A blank username falls back to myLabel for admin id "0" and to serviceLabel for
                // any other id.
                String name = answers.get(i).getFeedback_answer_admin_username().trim();
                if (TextUtils.isEmpty(name)) {
                    if ("0".equals(answers.get(i).getFeedback_answer_admin_id())) {
                        name = myLabel;
                    } else {
                        name = serviceLabel;
                    }
                }
                String text = name + "：" + answers.get(i).getFeedback_answer();
                int endIndex;
                // endIndex spans the name plus the full-width colon. For name "Li", the text
                // "Li：ok" gets the author color on indices 0 to 2 and gray from index 3 on; an
                // empty label leaves only the colon colored.
                if (TextUtils.isEmpty(name)) {
                    endIndex = 1;
                } else {
                    endIndex = name.length() + 1;
                }

                SpannableString style = new SpannableString(text);
                int color = grayColor;
                if ("0".equals(answers.get(i).getFeedback_answer_admin_id())) {
                    color = blueColor;
                } else {
                    color = greenColor;
                }
                style.setSpan(new ForegroundColorSpan(color), 0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new ForegroundColorSpan(grayColor), endIndex, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                views.get(i).setText(style);
            } else {
                views.get(i).setVisibility(View.GONE);
            }
        }
    }

    public void setRecords(List<RecordInfo> infos) {
        this.records = infos;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records != null ? records.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        RecordViewHolder holder = null;
        if (view == null) {
            holder = new RecordViewHolder();

            view = ReflectResource.getInstance(mContext).getLayoutView("evbenia_item_feedback_list");
            holder.questionView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(view, "evbenia_feedbacklist_item_tv_quesition");
            holder.replyView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(view, "evbenia_feedbacklist_item_tv_reply");
            holder.answerLayout = (LinearLayout) ReflectResource.getInstance(mContext).getWidgetView(view, "evbenia_feedbacklist_item_layout_answer");
            // The four answer views are collected in layout order so that bindAnswers can fill
            // them by index.
            holder.answerViews = new ArrayList<>();
            TextView answerView1 = (TextView) ReflectResource.getInstance(mContext).getWidgetView(view, "evbenia_feedbacklist_item_tv_answer_1");
            TextView answerView2 = (TextView) ReflectResource.getInstance(mContext).getWidgetView(view, "evbenia_feedbacklist_item_tv_answer_2");
            TextView answerView3 = (TextView) ReflectResource.getInstance(mContext).getWidgetView(view, "evbenia_feedbacklist_item_tv_answer_3");
            TextView answerView4 = (TextView) ReflectResource.getInstance(mContext).getWidgetView(view, "evbenia_feedbacklist_item_tv_answer_4");
            holder.answerViews.add(answerView1);
            holder.answerViews.add(answerView2);
            holder.answerViews.add(answerView3);
            holder.answerViews.add(answerView4);

            view.setTag(holder);
        } else {
            holder = (RecordViewHolder) view.getTag();
        }
        // The question text is set on every bind, overwriting whatever a recycled row held.
        RecordInfo info = records.get(i);
        holder.questionView.setText(info.getFeedback_content());

        // Null and empty answer lists both hide the whole answer block, so bindAnswers is only
        // called with at least one answer.
        if (info.getFeedback_answers() != null && info.getFeedback_answers().size() > 0) {
            holder.answerLayout.setVisibility(View.VISIBLE);
            bindAnswers(holder.answerViews, info.getFeedback_answers());
        } else {
            holder.answerLayout.setVisibility(View.GONE);
        }

        // Rebound on every call so that the captured i is this row's current position, not the one
        // a recycled view was first built for.
        holder.replyView.setOnClickListener(new View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view, i);
                }
            }
        });

        return view;
    }

    class RecordViewHolder {

        TextView                             questionView;
        TextView                             replyView;
        LinearLayout                         answerLayout;
        ArrayList<TextView>                  answerViews;

        RecordViewHolder() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }

    /**
     * Receives the reply button view and the adapter position of its row.
     */
    public static interface OnClickListener {
        public void onClick(View view, int i);
    }

}
