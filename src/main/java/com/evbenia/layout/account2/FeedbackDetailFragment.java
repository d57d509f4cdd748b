/*
 * Fetches one record by id through UserCenterLoader.fetchFeedback as soon as the view is built. It
 * then fills the text, the picture grid and the answer rows from the RecordInfo. The callback does
 * nothing when the fetch failed, the fragment is no longer added or the data is null; the loader
 * has already toasted a failure. onDestroy cancels the fetch.
 */
package com.evbenia.layout.account2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbenia.layout.account.UserCenterLoader;
import com.evbenia.layout.adapter.AnswerAdapter;
import com.evbenia.layout.adapter.PicAdapter;
import com.evbenia.layout.base.BaseFragment;
import com.evbenia.layout.bean.RecordInfo;
import com.pudding.resloader.ReflectResource;

/**
 * One feedback record as the server holds it: its text, its pictures and every answer.
 */
@SuppressLint("ValidFragment")
public class FeedbackDetailFragment extends BaseFragment {

    /**
     * Set only by the constructor and passed unchanged to fetchFeedback.
     */
    private String feedbackId;
    private UserCenterLoader loader;

    public FeedbackDetailFragment(String feedbackId) {
        this.feedbackId = feedbackId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ReflectResource res = ReflectResource.getInstance(getActivity());
        View contentView = inflatePage("evbenia_fragment_uc_detail", "evbenia_uc_title_feedback_detail");
        final TextView contentText = (TextView) res.getWidgetView(contentView, "evbenia_uc_tv_content");
        final GridView picGrid = (GridView) res.getWidgetView(contentView, "evbenia_uc_grid_pics");
        final LinearLayout answersLayout = (LinearLayout) res.getWidgetView(contentView, "evbenia_uc_llay_answers");
        loader = new UserCenterLoader(getActivity());
        loader.fetchFeedback(feedbackId, (code, data) -> {
            // isAdded is checked because the reply can arrive after the page was removed.
            if (code != 1 || !isAdded() || data == null) {
                return;
            }
            RecordInfo record = (RecordInfo) data;
            contentText.setText(record.getFeedback_content());
            // The grid is made visible only when there is at least one picture; otherwise its
            // visibility is left as inflated.
            if (record.getFeedback_pics() != null && !record.getFeedback_pics().isEmpty()) {
                picGrid.setAdapter(new PicAdapter(getActivity(), record.getFeedback_pics()));
                picGrid.setVisibility(View.VISIBLE);
            }
            // The answers scroll with the text, so their rows are added to a plain layout.
            AnswerAdapter answers = new AnswerAdapter(getActivity(), record.getFeedback_answers());
            // Clears old rows so that a second fill does not add the answers twice.
            answersLayout.removeAllViews();
            for (int i = 0; i < answers.getCount(); i++) {
                // No view is passed in for reuse, so every answer gets a freshly made row.
                answersLayout.addView(answers.getView(i, null, answersLayout));
            }
        });
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loader.cancelTask();
    }
}
