/*
 * Gives each subclass dialog a title-less, transparent window, and pairs initListener with view
 * creation and removeListeners with view destruction.
 */
package com.evbenia.layout.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Base of the login dialog, a fragment shown with activity.getFragmentManager() so that a game's
 * plain Activity can host it. The listeners are attached once the view exists and removed when it
 * goes away.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected Context context;

    public BaseDialogFragment(Context context) {
        this.context = context;
    }

    public abstract void initListener();

    public abstract void removeListeners();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested here, before DialogFragment puts the fragment's view into the dialog as
        // content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once per created view, so a recreated view gets its listeners again.
        initListener();
    }

    @Override
    public void onDestroyView() {
        // Called before super, so the views are still present while their listeners are detached.
        removeListeners();
        super.onDestroyView();
    }
}
