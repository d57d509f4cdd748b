/*
 * Collects a password for a phone number whose verification code was already obtained, then sends
 * one registration request with the stored phone, area code and code. onCreate inflates the layout
 * by resource name, looks up the widgets, builds the shared result callback and only then attaches
 * click handlers. GlobalConfig.isEnabled chooses between RegisterTask and
 * PhoneRegisterLegacyRequest at submit time, and it is read again in dismiss to pick which pending
 * request to cancel. The submit button stays disabled from sending until the callback runs.
 */
package com.evbenia.layout.dialog.bind;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evbenia.layout.account.PhoneRegisterLegacyRequest;
import com.evbenia.layout.account.RegisterTask;
import com.evbenia.layout.base.BaseDialog;
import com.evbenia.layout.session.UserSession;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.constant.GlobalConfig;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.util.InputValidator;
import com.evbenia.layout.util.ToastUtil;
import com.pudding.resloader.ReflectResource;

/**
 * Last step of phone registration. The phone number, area code and verification code from the
 * previous step are kept, the user sets a password here, and the account is registered with them.
 */
public class PhonePasswordDialog extends BaseDialog implements View.OnClickListener {

    // 回退按钮
    private ImageView backIcon;
    // 密码输入框
    private EditText passwordInput;
    // 提交按钮
    private Button submitButton;
    private View contentView;

    // 提交线程
    private RegisterTask phoneRegisterRequest;
    private PhoneRegisterLegacyRequest phoneRegisterLegacyRequest;
    // 回调
    private ActionCallBack callBack;

    // 帐号
    private String account;
    // 验证码
    private String verifyCode;
    // 国家区号
    private String countryCode;

    /**
     * The three values are stored as given, with no checks, and are sent unchanged with every
     * submit.
     */
    public PhonePasswordDialog(Context context, String phone_number, String code, String countryCode) {
        super(context);
        this.account = phone_number;
        this.verifyCode = code;
        this.countryCode = countryCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by name through ReflectResource; initView reads contentView, so
        // it must run after this assignment.
        contentView = ReflectResource.getInstance(mContext).getLayoutView("evbenia_dialog_reg_by_phone_next");
        setContentView(contentView);
        initView();
        // The callback is built before listeners are attached, so a submit click never passes a
        // null callback.
        initCallBack();
        initListener();
    }

    /**
     * 提交新密码
     */
    private void submitNewPassword() {
        // Trimmed first, so leading or trailing spaces never reach validation or the request.
        String password = passwordInput.getText().toString().trim();
        String error = InputValidator.checkPassword(password, mContext);
        // A non-empty message means the password was rejected; it is shown and nothing is sent.
        if (!TextUtils.isEmpty(error)) {
            ToastUtil.showToastShort(error, mContext);
            return;
        }
        // Disabling the button and showing the loading dialog before sending keeps a second tap
        // from starting a parallel request; the callback undoes both.
        submitButton.setEnabled(false);
        DialogManager.getInstance().showLoading(mContext, ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_reg_ing"));

        // 按配置选择注册请求
        if (GlobalConfig.isEnabled) {
            // An earlier request of the same kind is cancelled before being replaced, so only the
            // newest one can report back.
            if (this.phoneRegisterRequest !=
                    null) {
                this.phoneRegisterRequest.cancelTask();
            }
            this.phoneRegisterRequest = new RegisterTask(this.mContext);
            // The account is passed again as the phone only when it is all digits; otherwise null
            // goes there.
            this.phoneRegisterRequest.register(this.account, password, (InputValidator.isDigits(this.account) ?
                    this.account :
                    null), this.countryCode, this.verifyCode, true, this.callBack);
        } else {
            if (this.phoneRegisterLegacyRequest != null) {
                this.phoneRegisterLegacyRequest.cancelTask();
            }
            this.phoneRegisterLegacyRequest = new PhoneRegisterLegacyRequest(this.mContext);
            this.phoneRegisterLegacyRequest.register(this.account, password, (InputValidator.isDigits(this.account) ? this.account : null), this.countryCode, this.verifyCode, true, this.callBack);
        }
    }

    private void initCallBack() {
        // Shared by both request kinds; on every result the loading dialog closes and the button
        // is re-enabled, but only code 1 closes all dialogs, so other codes leave this one open
        // for another attempt.
        this.callBack = new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object obj) {
                DialogManager.getInstance().dismissLoading();
                submitButton.setEnabled(true);
                if (resultCode == 1) {
                    DialogManager.getInstance().dismissDialogs();
                }
            }
        };
    }

    private void initListener() {
        backIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void initView() {
        backIcon = (ImageView) ReflectResource.getInstance(mContext)
                .getWidgetView(contentView, "evbenia_reset_iv_back");
        passwordInput = (EditText) ReflectResource.getInstance(mContext)
                .getWidgetView(contentView, "evbenia_reset_loginpassword2");
        submitButton = (Button) ReflectResource.getInstance(mContext)
                .getWidgetView(contentView, "evbenia_reset_login2");
        passwordInput.setHint(ReflectResource.getInstance(mContext).getString("evbenia_java_check_passwd"));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Only the request kind matching the flag's current value is cancelled here.
        if (GlobalConfig.isEnabled) {
            if (this.phoneRegisterRequest != null) {
                this.phoneRegisterRequest.cancelTask();
            }
        } else if (this.phoneRegisterLegacyRequest != null) {
            this.phoneRegisterLegacyRequest.cancelTask();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are told apart by comparing ids with the looked-up widgets; back closes every
        // dialog and opens the account login screen.
        if (id == backIcon.getId()) {
            DialogManager.getInstance().dismissDialogs();
            UserSession.showAccountLogin(mContext);
        } else if (id == submitButton.getId()) {
            submitNewPassword();
        }
    }
}
