/*
 * Shows a two-button dialog with a fixed title and either the given message or a default message.
 * The negative button dismisses through DialogManager, and the positive button runs only the
 * caller's listener. onCreate inflates the layout by name before initView and initListener,
 * because both use the widgets found in contentView.
 */
package com.evbenia.layout.dialog.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evbenia.layout.base.BaseDialog;
import com.evbenia.layout.manager.DialogManager;
import com.pudding.resloader.ReflectResource;

public class PermissionDialog extends BaseDialog {
    private Context mContext ;
    private View contentView;
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView btnNegative;
    private TextView btnPositive;
    private String msg;
    private View.OnClickListener positiveListener;

    /**
     * Nothing in this class dismisses the dialog on the positive button, so positiveListener must
     * close it itself if that is wanted.
     */
    public PermissionDialog(Context context , String msg , View.OnClickListener positiveListener){
        super(context);
        this.mContext = context;
        this.msg = msg;
        this.positiveListener = positiveListener;
    }

    private void initListener() {
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().dismissPermissionDialog();
            }
        });
        // The listener is attached as given. If it is null, the positive button does nothing when
        // tapped.
        btnPositive.setOnClickListener(positiveListener);
    }

    private void initView(){
        tvTitle = (TextView) ReflectResource.getInstance(mContext).getWidgetView(contentView , "evbenia_nomal_title");
        tvMessage = (TextView) ReflectResource.getInstance(mContext).getWidgetView(contentView , "evbenia_nomal_message");
        btnNegative = (TextView) ReflectResource.getInstance(mContext).getWidgetView(contentView , "evbenia_nomal_negativeButton");
        btnPositive = (TextView) ReflectResource.getInstance(mContext).getWidgetView(contentView , "evbenia_nomal_positiveButton");

        tvTitle.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_permission_title"));
        // A null or empty msg falls back to the default text from resources.
        if(TextUtils.isEmpty(msg)) {
            tvMessage.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_permission_msg"));
        }else {
            tvMessage.setText(msg) ;
        }
        btnPositive.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_permission_ok"));
        btnNegative.setText(ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_permission_cancel"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = ReflectResource.getInstance(mContext).getLayoutView("evbenia_dialog_normal");
        setContentView(contentView);

        initView();
        initListener();
    }
}
