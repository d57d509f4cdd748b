/*
 * Shows one message. It first shows the text of the message it was built with, then fetches the
 * same message from the server by its id. When the server answers, the server's text replaces the
 * local text. The message arrives through the constructor rather than arguments, which is why the
 * ValidFragment lint check is suppressed.
 */
package com.evbenia.layout.fragment.message;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbenia.layout.account.UserCenterLoader;
import com.evbenia.layout.base.BaseFragment;
import com.evbenia.layout.bean.MessageInfoBean;
import com.pudding.resloader.ReflectResource;

/**
 * One message. It shows the text it was opened with, then asks the server for the message, which
 * marks it read, and shows the text the server returns.
 */
@SuppressLint("ValidFragment")
public class MessageInfoFragment extends BaseFragment {

    private MessageInfoBean message;
    private UserCenterLoader loader;

    public MessageInfoFragment(MessageInfoBean message) {
        // A null message is allowed; the page then shows empty text and fetches nothing.
        this.message = message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ReflectResource res = ReflectResource.getInstance(getActivity());
        View contentView = inflatePage("evbenia_fragment_uc_detail", "evbenia_uc_title_message_info");
        final TextView contentText = (TextView) res.getWidgetView(contentView, "evbenia_uc_tv_content");
        contentText.setText(message != null ? message.getContent() : "");
        loader = new UserCenterLoader(getActivity());
        // Without an id nothing is requested, and the local text stays.
        if (message != null && !TextUtils.isEmpty(message.getMessage_id())) {
            loader.fetchMessage(message.getMessage_id(), (code, data) -> {
                // A failed answer, null data, or a fragment no longer added keeps the text already
                // shown.
                if (code == 1 && isAdded() && data != null) {
                    contentText.setText(((MessageInfoBean) data).getContent());
                }
            });
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // loader is created in onCreateView whether or not a fetch was started, so this cancel
        // does not hit a null loader once the view has been built.
        loader.cancelTask();
    }
}
