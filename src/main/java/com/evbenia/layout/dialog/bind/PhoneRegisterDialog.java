/*
 * Collects area code, phone number and SMS code for phone registration, then passes them on to the
 * password step. onCreate loads the layout and fills the fields with the phone and code it was
 * built with. It also starts loading the area list in the background. onClick routes the four
 * buttons: back returns to account login, the area text opens a drop-down of area codes, get-code
 * sends the SMS, and next validates the fields. Before handing off, next also checks that the
 * registration agreement has been accepted. The area code travels only as the text of
 * areaCodeText; getAreaCode reads it back when the code is sent and when the dialog moves on.
 */
package com.evbenia.layout.dialog.bind;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evbenia.layout.account.AreaListLoader;
import com.evbenia.layout.account.PhoneCodeSender;
import com.evbenia.layout.adapter.AreaCodeAdapter;
import com.evbenia.layout.base.BaseDialog;
import com.evbenia.layout.bean.AreaListInfo;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.session.UserSession;
import com.evbenia.layout.util.DensityUtil;
import com.evbenia.layout.util.PreferenceUtil;
import com.evbenia.layout.util.ToastUtil;
import com.evbenia.layout.widget.TimeTextView;
import com.pudding.resloader.ReflectResource;

import java.util.ArrayList;

/**
 * First step of phone registration: area code, phone number and SMS code. Next hands all three to
 * PhonePasswordDialog, which sets the password and registers. Until the registration agreement has
 * been accepted once, Next shows it first.
 */
public class PhoneRegisterDialog extends BaseDialog implements View.OnClickListener {

    private View contentView;
    private ImageView backButton;
    private LinearLayout areaCodeLayout;
    private TextView areaCodeText;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TimeTextView getCodeButton;
    private Button nextButton;
    /**
     * Starts empty, so if the area popup is opened before AreaListLoader answers, it shows an
     * empty list; a later successful load replaces this list object.
     */
    private ArrayList<AreaListInfo> areaList = new ArrayList<AreaListInfo>();
    private PhoneCodeSender phoneCodeRequest;
    private String phone;
    private String code;

    /**
     * phone and code only prefill the two edit fields in onCreate; next reads the fields again and
     * never uses these values directly.
     */
    public PhoneRegisterDialog(Context context, String phone, String code) {
        super(context);
        this.phone = phone;
        this.code = code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReflectResource res = ReflectResource.getInstance(mContext);
        contentView = res.getLayoutView("evbenia_dialog_reg_by_phone");
        setContentView(contentView);
        backButton = (ImageView) res.getWidgetView(contentView, "evbenia_iv_back");
        areaCodeLayout = (LinearLayout) res.getWidgetView(contentView, "evbenia_rl_login_as_phone");
        areaCodeText = (TextView) res.getWidgetView(contentView, "evbenia_user_quhao_as_phone");
        phoneEdit = (EditText) res.getWidgetView(contentView, "evbenia_loginaccount_as_phone");
        codeEdit = (EditText) res.getWidgetView(contentView, "evbenia_et_phone_code");
        getCodeButton = (TimeTextView) res.getWidgetView(contentView, "evbenia_getPhoneCode");
        nextButton = (Button) res.getWidgetView(contentView, "evbenia_sendPhoneCode");
        getCodeButton.setBackgroundDrawable(res.getDrawable("evbenia_background_login_button_nomal"));
        getCodeButton.setText(res.getString("evbenia_layout_reg_email_getcode_lable"));
        phoneEdit.setHint(res.getString("evbenia_layout_hint_input_phone"));
        codeEdit.setHint(res.getString("evbenia_layout_hint_input_phone_code"));
        phoneEdit.setText(phone);
        codeEdit.setText(code);
        backButton.setOnClickListener(this);
        areaCodeText.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        new AreaListLoader(mContext).load(new ActionCallBack() {
            @Override
            public void onActionResult(int statusCode, Object data) {
                if (statusCode == 1) {
                    // Only status 1 replaces the list; any other result keeps the current
                    // (possibly empty) list, and no error is shown.
                    areaList = (ArrayList<AreaListInfo>) data;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == backButton.getId()) {
            dismiss();
            UserSession.showAccountLogin(mContext);
        } else if (id == areaCodeText.getId()) {
            showAreaPopup();
        } else if (id == getCodeButton.getId()) {
            requestPhoneCode();
        } else if (id == nextButton.getId()) {
            next();
        }
    }

    /** The area code without its "+". */
    private String getAreaCode() {
        // For example, "+86" becomes "86". A text without "+" is returned unchanged.
        return areaCodeText.getText().toString().replace("+", "");
    }

    private void showAreaPopup() {
        ReflectResource res = ReflectResource.getInstance(mContext);
        View popupView = res.getLayoutView("evbenia_pop_options");
        ListView listView = (ListView) res.getWidgetView(popupView, "evbenia_acc_list");
        // The popup is as wide as the area-code row and 123 dp high. The final true makes it
        // focusable, so a touch outside closes it.
        final PopupWindow popup = new PopupWindow(popupView, areaCodeLayout.getWidth(),
                DensityUtil.dip2px(mContext, 123.0F), true);
        popup.setBackgroundDrawable(res.getDrawable("evbenia_background_transparent"));
        listView.setAdapter(new AreaCodeAdapter(mContext, areaList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The "+" is put back here so that getAreaCode can strip it again. For example,
                // choosing the area with number 852 shows "+852" and sends "852".
                areaCodeText.setText("+" + areaList.get(position).getAreanum());
                popup.dismiss();
            }
        });
        // The popup opens below the area-code row, offset 8 px down.
        popup.showAsDropDown(areaCodeLayout, 0, 8);
    }

    private void requestPhoneCode() {
        // Only emptiness is checked here; the number's format is left to the server.
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToastShort(ReflectResource.getInstance(mContext).getString("evbenia_java_hint_phone_error"), mContext);
            return;
        }
        if (phoneCodeRequest != null) {
            // The earlier request is cancelled so that a late failure from it cannot stop the
            // countdown started for this new request.
            phoneCodeRequest.cancelTask();
        }
        // The countdown starts at once and stops again if the code could not be sent.
        getCodeButton.starRun();
        phoneCodeRequest = new PhoneCodeSender(mContext);
        phoneCodeRequest.sendCode(phone, getAreaCode(), new ActionCallBack() {
            @Override
            public void onActionResult(int statusCode, Object data) {
                // Only a result other than 1 stops the countdown. On success, the countdown runs
                // on, so the button cannot be tapped again until it ends.
                if (statusCode != 1) {
                    getCodeButton.stopRun();
                }
            }
        });
    }

    private void next() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            // Only one toast is shown, and the phone error wins. An empty phone with a filled code
            // shows the phone error; a filled phone with an empty code shows the code error.
            ToastUtil.showToastShort(ReflectResource.getInstance(mContext).getString(TextUtils.isEmpty(phone)
                    ? "evbenia_java_hint_phone_error" : "evbenia_java_hint_code_error"), mContext);
            return;
        }
        // The agreement is checked only after the fields pass. If the agreement dialog reports 1,
        // next runs again from the start, so it rereads both fields and checks the flag again
        // before moving on.
        if (!PreferenceUtil.getInstance(mContext).loadBooleanKey("argee_register_flag", false)) {
            DialogManager.getInstance().showAgreementDialog(mContext, 1, new ActionCallBack() {
                @Override
                public void onActionResult(int resultCode, Object data) {
                    if (resultCode == 1) {
                        next();
                    }
                }
            });
            return;
        }
        // This dialog is closed before the password dialog opens, so only one registration dialog
        // is shown at a time. The area code is read from the text at this moment.
        dismiss();
        DialogManager.getInstance().showPhonePasswordDialog(mContext, phone, code, getAreaCode());
    }
}
