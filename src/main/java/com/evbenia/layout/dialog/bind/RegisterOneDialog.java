/*
 * Registers an account from a name and a password. onCreate sets up the two fields, removing
 * spaces from them, and connects the back and register buttons. register validates the input
 * first, then asks for the agreement if it has not been accepted yet. It then disables the button,
 * shows a loading dialog, and starts registration through one of two request classes, chosen by
 * GlobalConfig.isEnabled. Both paths share one callback, which restores the button and closes all
 * dialogs on success.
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
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.constant.GlobalConfig;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.session.UserSession;
import com.evbenia.layout.util.InputValidator;
import com.evbenia.layout.util.PreferenceUtil;
import com.evbenia.layout.util.ToastUtil;
import com.pudding.resloader.ReflectResource;

/**
 * Registers an account by name and password, without a phone. Like PhonePasswordDialog it goes
 * through RegisterTask, or PhoneRegisterLegacyRequest when the channel switch is off. Until the
 * registration agreement has been accepted once, Register shows it first.
 */
public class RegisterOneDialog extends BaseDialog implements View.OnClickListener {

    private View contentView;
    private ImageView backButton;
    private EditText accountEdit;
    private EditText passwordEdit;
    private Button registerButton;

    public RegisterOneDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReflectResource res = ReflectResource.getInstance(mContext);
        contentView = res.getLayoutView("evbenia_dialog_reg_one");
        setContentView(contentView);
        backButton = (ImageView) res.getWidgetView(contentView, "evbenia_iv_back");
        accountEdit = (EditText) res.getWidgetView(contentView, "evbenia_loginaccount");
        passwordEdit = (EditText) res.getWidgetView(contentView, "evbenia_loginpassword");
        registerButton = (Button) res.getWidgetView(contentView, "evbenia_btn_register");
        accountEdit.setHint(res.getString("evbenia_layout_login_account_hint"));
        passwordEdit.setHint(res.getString("evbenia_layout_login_passwd_hint"));
        // Spaces are removed at input time, and register also trims, so a name or password never
        // carries a leading or trailing space.
        InputValidator.removeSpaces(accountEdit);
        InputValidator.removeSpaces(passwordEdit);
        backButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            dismiss();
            UserSession.showAccountLogin(mContext);
        } else if (v.getId() == registerButton.getId()) {
            register();
        }
    }

    private void register() {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // The account is checked first, and the password only when the account passes, so the
        // toast names only the first problem; an empty tip means the input is valid.
        String tip = InputValidator.checkAccount(account, mContext);
        if (TextUtils.isEmpty(tip)) {
            tip = InputValidator.checkPassword(password, mContext);
        }
        if (!TextUtils.isEmpty(tip)) {
            ToastUtil.showToastShort(tip, mContext);
            return;
        }
        // If the agreement dialog reports 1, register runs again from the start, so it validates
        // the fields again and rereads the flag before anything is sent.
        if (!PreferenceUtil.getInstance(mContext).loadBooleanKey("argee_register_flag", false)) {
            DialogManager.getInstance().showAgreementDialog(mContext, 1, new ActionCallBack() {
                @Override
                public void onActionResult(int resultCode, Object data) {
                    if (resultCode == 1) {
                        register();
                    }
                }
            });
            return;
        }
        // The button stays disabled until the callback runs, so a second tap cannot start a second
        // registration while one is pending.
        registerButton.setEnabled(false);
        DialogManager.getInstance().showLoading(mContext, ReflectResource.getInstance(mContext).getString("evbenia_java_dialog_reg_ing"));
        ActionCallBack callBack = new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object data) {
                DialogManager.getInstance().dismissLoading();
                registerButton.setEnabled(true);
                // On success every dialog is closed. On any other result the loading dialog goes
                // away and this dialog stays open with the button enabled, ready for another try.
                if (resultCode == 1) {
                    DialogManager.getInstance().dismissDialogs();
                }
            }
        };
        // Both branches pass the same arguments (account, password, three nulls and true); only
        // the request class differs.
        if (GlobalConfig.isEnabled) {
            new RegisterTask(mContext).register(account, password, null, null, null, true, callBack);
        } else {
            new PhoneRegisterLegacyRequest(mContext).register(account, password, null, null, null, true, callBack);
        }
    }
}
