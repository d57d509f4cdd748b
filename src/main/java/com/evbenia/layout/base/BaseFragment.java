/*
 * Gives user-center pages a no-op refresh hook and a helper that inflates a page by layout name
 * and dresses its title bar.
 */
package com.evbenia.layout.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbenia.layout.activity.UserCenter$TransPluginActivity;
import com.pudding.resloader.ReflectResource;

/**
 * Base of the user-center pages: a support Fragment whose refresh hook reloads the page's data.
 */
public class BaseFragment extends Fragment {

    /**
     * Reloads the page's data. Pages without data to reload keep this no-op.
     */
    public void onRefresh() {
    }

    /**
     * Inflates a page whose title bar has the ids evbenia_uc_rlay_titlebody, evbenia_uc_iv_back
     * and evbenia_uc_tv_title: sets the bar's drawables and the title; the back arrow goes back in
     * the user center.
     */
    protected View inflatePage(String layoutName, String titleName) {
        // layoutName and titleName are resource names resolved through ReflectResource, not a
        // layout id or literal text.
        ReflectResource res = ReflectResource.getInstance(getActivity());
        View page = res.getLayoutView(layoutName);
        // The background, back arrow and title are all set here, so any layout passed in needs the
        // three title-bar ids.
        res.getWidgetView(page, "evbenia_uc_rlay_titlebody").setBackgroundDrawable(res.getDrawable("evbenia_background_user_center_title"));
        ImageView back = (ImageView) res.getWidgetView(page, "evbenia_uc_iv_back");
        back.setBackgroundDrawable(res.getDrawable("evbenia_background_user_center_back"));
        back.setImageDrawable(res.getDrawable("evbenia_ic_back"));
        // The activity is cast at click time, so a page using this helper must be shown inside
        // UserCenter$TransPluginActivity.
        back.setOnClickListener(v -> ((UserCenter$TransPluginActivity) getActivity()).goChildFragmentBack());
        ((TextView) res.getWidgetView(page, "evbenia_uc_tv_title")).setText(res.getString(titleName));
        return page;
    }
}
