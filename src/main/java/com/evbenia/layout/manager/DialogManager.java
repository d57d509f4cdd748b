/*
 * Runs the SDK's dialogs from one shared instance. Most dialogs go through show(), which adds them
 * to the dialogs list and removes them again from their dismiss listener, so dismiss(type) and
 * isDialogShowing can find them by class. The login fragment and the loading dialog live in their
 * own fields, and dismissDialogs closes all three groups. login() stores the attempt and puts up
 * the loading dialog before starting the request, so a failing result can close that dialog and
 * reopen the login dialog with the same account. The pay path runs a pre-order request, then
 * starts the pay center activity.
 */
package com.evbenia.layout.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;

import com.evbenia.layout.account.LoginController;
import com.evbenia.layout.account.LoginTask;
import com.evbenia.layout.account.PreOrderRequest;
import com.evbenia.layout.activity.PayCenter$DialogPluginActivity;
import com.evbenia.layout.bean.PayInfoWrapper;
import com.evbenia.layout.bean.PayOrderInfo;
import com.evbenia.layout.bean.PayVoucher;
import com.evbenia.layout.bean.PreOrderInfo;
import com.evbenia.layout.callback.ExitCallBack;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.ChoosePhotoFromCallBack;
import com.evbenia.layout.callback.function.SelectDataCallBack;
import com.evbenia.layout.constant.GlobalConfig;
import com.evbenia.layout.dialog.bind.AgreementDialog;
import com.evbenia.layout.dialog.bind.BindPhoneDialog;
import com.evbenia.layout.dialog.bind.FindPwdDialog;
import com.evbenia.layout.dialog.bind.LoginDialog;
import com.evbenia.layout.dialog.bind.PhonePasswordDialog;
import com.evbenia.layout.dialog.bind.PhoneRegisterDialog;
import com.evbenia.layout.dialog.bind.RegisterOneDialog;
import com.evbenia.layout.dialog.common.BalancePayDialog;
import com.evbenia.layout.dialog.common.PermissionDialog;
import com.evbenia.layout.dialog.common.VoucherSelectDialog;
import com.evbenia.layout.main.HXGame;
import com.pudding.resloader.ReflectResource;

import java.util.ArrayList;

/**
 * Shows and closes every dialog of the SDK. The login dialog is a fragment and is held on its own;
 * the other dialogs are kept in one list until they are dismissed, and the loading dialog is one
 * at a time.
 */
public class DialogManager {

    /**
     * Created on the first getInstance call; getInstance is synchronized so two threads cannot
     * each create one.
     */
    private static DialogManager instance;

    /**
     * Dialogs opened through show() and not yet dismissed; the loading and login dialogs are never
     * in it.
     */
    private final ArrayList<Dialog> dialogs = new ArrayList<Dialog>();
    /**
     * Set from showLoginDialog until dismissLoginDialog; while it is set, no second login dialog
     * is created.
     */
    private LoginDialog loginDialog;
    /**
     * The single loading dialog, or null; showLoading replaces it and dismissLoading clears it.
     */
    private ProgressDialog loading;
    // The last login attempt, so that the login dialog can reopen with it when the login fails.
    private Context loginContext;
    private String loginAccount;
    private String loginPassword;
    private String loginCountryCode;

    private DialogManager() {
    }

    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * The dialog is registered before it is shown. The dismiss listener removes it however it
     * closes (button, back key or dismiss()), so the list holds only open dialogs. Setting the
     * listener replaces any dismiss listener the dialog already had.
     */
    private void show(Dialog dialog) {
        dialogs.add(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogs.remove(dialog);
            }
        });
        dialog.show();
    }

    private void dismiss(Class<?> type) {
        // Loops over a copy because each dismiss() also runs the listener from show(), which
        // removes from dialogs. Removing here first clears the entry before that listener runs.
        // Dialog.class matches every entry.
        for (Dialog dialog : new ArrayList<Dialog>(dialogs)) {
            if (type.isInstance(dialog)) {
                dialogs.remove(dialog);
                dialog.dismiss();
            }
        }
    }

    // ---- login and registration ----

    /** Shows the login dialog (context must be an Activity) unless one is already showing. */
    public void showLoginDialog(Context context, String account, String password, String countryCode) {
        // A login dialog that is already set, even if not yet on screen, makes this return, and
        // the new prefill values are dropped.
        if (loginDialog != null) {
            return;
        }
        loginDialog = new LoginDialog(context, account, password, countryCode);
        // A non-Activity context fails this cast with ClassCastException; the fragment is added
        // under the tag evbenia_login.
        loginDialog.show(((Activity) context).getFragmentManager(), "evbenia_login");
    }

    /**
     * Closes the login dialog. LoginDialog.onDismiss calls this again for the same dialog, which then
     * finds nothing left to close.
     */
    public void dismissLoginDialog() {
        LoginDialog dialog = loginDialog;
        // The field is cleared before dismissing, so a repeated call sees null and does nothing.
        // dismissAllowingStateLoss still works after the activity has saved its state.
        loginDialog = null;
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Logs in with the loading dialog up: through LoginController (login, then the deep login) when
     * the channel switch is on, else through account.LoginTask. The arguments after the context are
     * theirs, in their order. Success closes the loading dialog 1 s later (dismissDialogs); a failure
     * reopens the login dialog.
     */
    public void login(Context context, int type, String userName, String password, String thirdPartyId,
                      String extraId, String accessToken, String refreshToken, String countryCode) {
        // Kept for onLoginFail, which reopens the login dialog with these values; each login call
        // overwrites them.
        loginContext = context;
        loginAccount = userName;
        loginPassword = password;
        loginCountryCode = countryCode;
        // showLoading closes any earlier loading dialog first.
        showLoading(context, ReflectResource.getInstance(context).getString("evbenia_java_dialog_login_ing"));
        ActionCallBack callBack = new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                // Only a code other than 1 is handled here. On 1 this method leaves the loading
                // dialog open and does nothing more.
                if (code != 1) {
                    onLoginFail();
                }
            }
        };
        // Both paths get the same arguments and the same callback, so the result handling is the
        // same whichever one runs.
        if (GlobalConfig.isEnabled) {
            new LoginController(context).login(type, userName, password, thirdPartyId, extraId,
                    accessToken, refreshToken, countryCode, callBack);
        } else {
            new LoginTask(context).login(type, userName, password, thirdPartyId, extraId,
                    accessToken, refreshToken, countryCode, callBack);
        }
    }

    /** Closes the loading dialog and reopens the login dialog with the account just tried. */
    public void onLoginFail() {
        dismissLoading();
        // loginContext is null only if login was never called, and then only the loading dialog
        // closes. showLoginDialog returns early while a login dialog is still set, so the dialog
        // reopens only if it was dismissed before.
        if (loginContext != null) {
            showLoginDialog(loginContext, loginAccount, loginPassword, loginCountryCode);
        }
    }

    public void showFindPasswordDialog(Context context) {
        show(new FindPwdDialog(context));
    }

    public void dismissFindPwdDialog() {
        dismiss(FindPwdDialog.class);
    }

    /** Phone registration, step 1 (phone and SMS code, prefilled with the given ones). */
    public void showTelRegisterDialog(Context context, String phone, String code) {
        show(new PhoneRegisterDialog(context, phone, code));
    }

    /** Phone registration, step 2: the password, then the registration itself. */
    public void showPhonePasswordDialog(Context context, String phone, String code, String countryCode) {
        show(new PhonePasswordDialog(context, phone, code, countryCode));
    }

    /** Registration by account name and password, without a phone. */
    public void showRegisterOneDialog(Context context) {
        show(new RegisterOneDialog(context));
    }

    public void showBindPhone(Context context) {
        show(new BindPhoneDialog(context));
    }

    public void dismissBindPhoneDialog() {
        dismiss(BindPhoneDialog.class);
    }

    /** The agreement page: 1 registration, 2 top-up service, 3 game service terms. */
    public void showAgreementDialog(Context context, int type, ActionCallBack callBack) {
        // The callback is attached before show, so it is in place once the dialog appears.
        AgreementDialog dialog = new AgreementDialog(context, type);
        dialog.setCallback(callBack);
        show(dialog);
    }

    public void dismissAgreementDialog() {
        dismiss(AgreementDialog.class);
    }

    public void dismissPermissionDialog() {
        dismiss(PermissionDialog.class);
    }

    // ---- loading and closing ----

    public void showLoading(Context context, CharSequence message) {
        // Closing the old dialog first keeps at most one loading dialog.
        dismissLoading();
        loading = new ProgressDialog(context);
        loading.setMessage(message);
        // Not cancelable, so the back key and outside touches leave it up. Only dismissLoading or
        // dismissDialogs close it, and because it skips show() it is not in the dialogs list.
        loading.setCancelable(false);
        loading.show();
    }

    public void dismissLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    /** Closes every dialog of the SDK, the login and loading dialogs included. */
    public void dismissDialogs() {
        // Closes the login fragment first, then every listed dialog (Dialog.class matches them
        // all), then the loading dialog, which the list does not hold.
        dismissLoginDialog();
        dismiss(Dialog.class);
        dismissLoading();
    }

    public boolean isDialogShowing() {
        // The login dialog counts as showing as soon as its field is set; the loading dialog and
        // the listed dialogs count only while isShowing is true.
        if (loginDialog != null || (loading != null && loading.isShowing())) {
            return true;
        }
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    // ---- pay ----

    /**
     * Sends the order to the pay server and opens the pay center with its answer. The callback
     * gets 1 once the pay center is started, 2 when the pre-order failed; the loading dialog stays
     * up until the caller closes it.
     */
    public void showPayDialog(final Activity activity, PayOrderInfo order, final ActionCallBack callBack) {
        // The loading dialog stays open in every outcome.
        showLoading(activity, ReflectResource.getInstance(activity).getString("evbenia_loading"));
        new PreOrderRequest(activity).preCreateOrder(order, new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                // Only code 1 starts the pay center, passing the PreOrderInfo from data under the
                // extra pre_order_info. Any other code skips that step. In both cases the callback
                // gets the code with null data.
                if (code == 1) {
                    Intent intent = new Intent(activity, PayCenter$DialogPluginActivity.class);
                    intent.putExtra("pre_order_info", (PreOrderInfo) data);
                    activity.startActivity(intent);
                }
                callBack.onActionResult(code, null);
            }
        });
    }

    public void showLBPayDialog(Context context, PreOrderInfo preOrderInfo, PayInfoWrapper payInfo, ActionCallBack callBack) {
        show(new BalancePayDialog(context, preOrderInfo, payInfo, callBack));
    }

    /** Closes the balance-pay dialog. */
    public void dismissBalancePayDialog() {
        dismiss(BalancePayDialog.class);
    }

    public void showVoucherDialog(Context context, double amount, ArrayList<PayVoucher> vouchers, ActionCallBack callBack) {
        show(new VoucherSelectDialog(context, amount, vouchers, callBack));
    }

    public void dismissVoucherDialog() {
        dismiss(VoucherSelectDialog.class);
    }

    /** "Leave the payment?": the callback gets 1 when the player leaves; staying reports nothing. */
    public void showExitDialog(Context context, final ActionCallBack callBack) {
        // Only the OK button reaches the callback. The cancel button cancels through CANCEL, and
        // no cancel listener is set here, so neither it nor the back key calls anything.
        confirm(context, "evbenia_java_dialog_exit_pay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callBack.onActionResult(1, null);
            }
        });
    }

    /** Opens a page (the top-up compensation terms) in the browser. */
    public void openUrl(Context context, String url) {
        // Uri.parse does not check the text; the system picks the app that handles ACTION_VIEW for
        // it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // ---- other confirmations and pickers ----

    /** "Exit the game?", answered to the game's ExitCallBack: onExit, or onCancel (button or back). */
    public void showExitDialog(Context context) {
        // Read once when the dialog opens; if it is null, neither choice reports anything.
        final ExitCallBack exitCallBack = CallBackManager.getInstance().getExitCallBack();
        // A non-Activity context is swapped for the activity HXGame.getExitActivity returns,
        // because an AlertDialog needs an activity window.
        confirm(context instanceof Activity ? context : HXGame.getExitActivity(), "evbenia_java_dialog_exit_game",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (exitCallBack != null) {
                            exitCallBack.onExit();
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // This listener is added after confirm has already shown the dialog, which
                    // works because cancelling comes later. Both the cancel button (through
                    // CANCEL) and the back key land here.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (exitCallBack != null) {
                            exitCallBack.onCancel();
                        }
                    }
                });
    }

    /** "Log out?": confirming runs the listener (with a null view). */
    public void showLogoutDialog(Activity activity, final View.OnClickListener onConfirm) {
        confirm(activity, "evbenia_java_dialog_logout", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The View argument is always null, so a listener that reads its view gets null.
                onConfirm.onClick(null);
            }
        });
    }

    /** A confirmation whose cancel button cancels the dialog, as the back key does. */
    private AlertDialog confirm(Context context, String message, DialogInterface.OnClickListener onOk) {
        // message is a resource name looked up through ReflectResource, not the shown text.
        ReflectResource res = ReflectResource.getInstance(context);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(res.getString(message))
                .setPositiveButton(res.getString("evbenia_java_dialog_ok"), onOk)
                .setNegativeButton(res.getString("evbenia_java_dialog_cancel"), CANCEL)
                .create();
        // Shown through show(), so it is tracked in the list. It is returned so the caller can add
        // listeners, such as a cancel listener.
        show(dialog);
        return dialog;
    }

    /**
     * Holds no state, so one static instance serves every dialog. cancel() runs the dialog's
     * cancel listener and then dismisses it, so the cancel button acts like the back key.
     */
    private static final DialogInterface.OnClickListener CANCEL = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    };

    /** Camera or album: the callback gets 0 camera, 1 album, 2 cancelled. */
    public void showChoosePhotoDialog(Context context, final ChoosePhotoFromCallBack callBack) {
        ReflectResource res = ReflectResource.getInstance(context);
        String[] items = {res.getString("evbenia_java_dialog_photo_camera"), res.getString("evbenia_java_dialog_photo_album")};
        show(new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the item index: 0 is the camera entry and 1 the album entry, as
                        // in items. Picking an item dismisses the dialog without cancelling it, so
                        // 2 is not reported then.
                        callBack.onChooseResult(which);
                    }
                })
                .setNegativeButton(res.getString("evbenia_java_dialog_cancel"), CANCEL)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Reached from the cancel button (through CANCEL) and from the back key.
                        callBack.onChooseResult(2);
                    }
                })
                .create());
    }

    /** A date picker starting at startDate ("y-m-d"); the callback gets the chosen "y-m-d". */
    public void showDatePicker(Context context, String startDate, final SelectDataCallBack callBack) {
        // Year, 1-based month and day; used for any part startDate does not supply.
        int[] date = {1960, 1, 1};
        try {
            String[] parts = startDate.split("-");
            for (int i = 0; i < 3; i++) {
                // Parts are filled in order, so a failure keeps what was read before it. For
                // "1990-5" the year and month become 1990 and 5, parts[2] throws, and the day
                // stays 1. A null startDate throws at split and keeps every default.
                date[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (Exception e) {
            // An unreadable start date leaves the rest of the default.
        }
        show(new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are 0-based, so 1 is subtracted when opening and added back
                // here. Parts are not zero-padded: year 1990, month index 4 and day 1 give
                // "1990-5-1".
                callBack.onSelectDataResult(year + "-" + (month + 1) + "-" + dayOfMonth);
            }
        }, date[0], date[1] - 1, date[2]));
    }
}
