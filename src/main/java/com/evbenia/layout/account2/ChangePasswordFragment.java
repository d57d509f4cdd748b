/*
 * Builds the page from named resources, checks the three fields on the commit tap, and sends the
 * change through UserCenterLoader.updatePassword. On code 1, and only while the fragment is still
 * added, savePassword rewrites the stored accounts. The page is then popped. The loader owns the
 * request, so onDestroy cancels it.
 */
package com.evbenia.layout.account2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evbenia.layout.account.UserCenterLoader;
import com.evbenia.layout.activity.UserCenter$TransPluginActivity;
import com.evbenia.layout.base.BaseFragment;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.data.AccountRemover;
import com.evbenia.layout.session.UserSession;
import com.evbenia.layout.util.InputValidator;
import com.evbenia.layout.util.ToastUtil;
import com.pudding.resloader.ReflectResource;

/**
 * Change password: the old password and the new one twice. On success the saved password login
 * of this user keeps the new password, so the next login with the saved account works.
 */
public class ChangePasswordFragment extends BaseFragment {

    /**
     * Created in onCreateView and cancelled in onDestroy.
     */
    private UserCenterLoader loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ReflectResource res = ReflectResource.getInstance(getActivity());
        View contentView = inflatePage("evbenia_fragment_uc_password", "evbenia_uc_title_password");
        final EditText oldEdit = (EditText) res.getWidgetView(contentView, "evbenia_uc_et_old_password");
        final EditText newEdit = (EditText) res.getWidgetView(contentView, "evbenia_uc_et_new_password");
        final EditText confirmEdit = (EditText) res.getWidgetView(contentView, "evbenia_uc_et_confirm_password");
        loader = new UserCenterLoader(getActivity());
        res.getWidgetView(contentView, "evbenia_uc_tv_commit").setOnClickListener(v -> {
            String oldPassword = oldEdit.getText().toString();
            final String newPassword = newEdit.getText().toString();
            // Checks run in order: an empty old password first, then the new password's rules,
            // then the confirmation. Only the first error found is shown; for example, an empty
            // old password is reported even when the two new entries differ.
            String error = TextUtils.isEmpty(oldPassword) ? res.getString("evbenia_uc_password_old_hint")
                    : InputValidator.checkPassword(newPassword, getActivity());
            // Compared exactly as typed, so a trailing space in one field counts as a mismatch.
            if (error == null && !newPassword.equals(confirmEdit.getText().toString())) {
                error = res.getString("evbenia_uc_password_mismatch");
            }
            if (error != null) {
                ToastUtil.showToastShort(error, getActivity());
                return;
            }
            // The loader already toasts failures, so only success is handled here.
            loader.updatePassword(oldPassword, newPassword, (code, data) -> {
                // isAdded guards against a reply that arrives after the user has left the page,
                // when getActivity could return null.
                if (code == 1 && isAdded()) {
                    savePassword(newPassword);
                    ToastUtil.showToastShort(res.getString("evbenia_uc_password_success"), getActivity());
                    ((UserCenter$TransPluginActivity) getActivity()).goChildFragmentBack();
                }
            });
        });
        return contentView;
    }

    private void savePassword(String newPassword) {
        // The signed-in user; when it is null, no saved entry matches.
        UserInfo user = UserSession.getUserInfo();
        AccountRemover remover = new AccountRemover(getActivity());
        for (UserInfo saved : remover.getAccounts()) {
            // Only password logins (type 1) with the same user name are updated. Other login types
            // under the same name keep their data.
            if (saved.getLoginType() == 1 && user != null && TextUtils.equals(saved.getUserName(), user.getUserName())) {
                saved.setPassword(newPassword);
                remover.addAccount(saved);
            }
        }
        // Runs once after the loop, even when no entry matched.
        remover.save();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels an unfinished password change when the page goes away.
        loader.cancelTask();
    }
}
