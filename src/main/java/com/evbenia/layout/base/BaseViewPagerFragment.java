/*
 * Keeps a stack of fragments as pages of a horizontal ViewPager. The home fragment from
 * createHomeFragment is page 0, and each push adds a page at the end and scrolls to it. goBack
 * scrolls to an earlier page first and removes the top pages 400 ms later. Meanwhile switching
 * stays true, so pushFragment, goForwordAndClose and goBack ignore calls until the removal runs.
 * lastFragmentClass records the class most recently pushed or popped; when the same class is
 * pushed again, a plain Fragment is placed in front of it. Permission results are forwarded to the
 * page at mIndex.
 */
package com.evbenia.layout.base;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbenia.layout.adapter.FragmentTabAdapter;
import com.evbenia.layout.widget.HorizontalViewPager;
import com.pudding.resloader.ReflectResource;

import java.util.ArrayList;

/**
 * @ClassName: BaseViewPagerFragment
 * @Description: 横屏 ViewPagerFragment的Base基类
 */

public abstract class BaseViewPagerFragment extends BaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * The contentView
     */
    public View mContentView;
    /**
     * viewPagerHome
     */
    public HorizontalViewPager viewPager;
    /**
     * True while goBack's delayed removal is pending; the stack-changing methods return
     * immediately during that time.
     */
    private boolean switching = false;
    /**
     * Set by pushes to the pushed class and by goBack to the class of the page it pops. It decides
     * whether a blank separator page is added, and isAtRoot reads it.
     */
    private Class lastFragmentClass;

    public FragmentTabAdapter mFragmentViewPagerAdapter;

    /**
     * homeFragment
     */
    public BaseFragment homeFragment;

    /**
     * fragments
     */
    public ArrayList<Fragment> mFragments;
    /**
     * 当前Fragment的Index
     */
    public int mIndex = 0;

    private void initView() {
        viewPager = (HorizontalViewPager) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_view_pager_home");
        mFragments = new ArrayList<>();
        // Keeps up to four pages on each side of the current one alive, so stacked fragments keep
        // their views.
        viewPager.setOffscreenPageLimit(4);
        homeFragment = createHomeFragment();
        mFragments.add(homeFragment);

        mFragmentViewPagerAdapter = new FragmentTabAdapter(getChildFragmentManager());
        // mFragments is the list given to the adapter, and the methods below read its size right
        // after each adapter add or remove to work out page indexes.
        mFragmentViewPagerAdapter.setFragments(mFragments, new ArrayList<String>());
        viewPager.setAdapter(mFragmentViewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mIndex in step with every page change, including ones not started by the
                // methods below.
                mIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);

    }

    /**
     * Called once from initView; the returned fragment becomes page 0, and its class is the one
     * isAtRoot compares against.
     */
    public abstract BaseFragment createHomeFragment();

    /**
     * Reloads the tab's data; the user center calls it when the tab is selected.
     */
    public abstract void loadData();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is loaded by name through ReflectResource, and initView must run after it
        // because it looks up the pager inside this view.
        mContentView = ReflectResource.getInstance(getActivity()).getLayoutView("evbenia_fragment_viewpager_base_h");
        initView();
        return mContentView;
    }


    /**
     * ViewPagerFragment的Push方法
     */
    public void pushFragment(Fragment fragment) {
        // Ignores null, fragments that are already attached, and calls made while goBack's removal
        // is pending.
        if (fragment == null || fragment.isAdded() || switching) {
            return;
        }
        // Pushing the same class twice in a row puts a plain Fragment between the two pages.
        // goBack and goForwordAndClose recognise that blank page by its exact class Fragment and
        // remove it together with the page above it.
        if (fragment.getClass().equals(lastFragmentClass)) {
            //添加空的fragment和目标fragment
            mFragmentViewPagerAdapter.addFragment(new Fragment(), "");
            mFragmentViewPagerAdapter.addFragment(fragment, "");
            // After the two adds, the last index is the new top page; for example, [home, A] plus
            // blank and A gives size 4 and mIndex 3.
            mIndex = mFragments.size() - 1;
            viewPager.setCurrentItem(mIndex);
        } else {
            //添加目标Fragment
            mFragmentViewPagerAdapter.addFragment(fragment, "");
            mIndex = mFragments.size() - 1;
            viewPager.setCurrentItem(mIndex);
        }
        lastFragmentClass = fragment.getClass();
    }

    /**
     * FragmentStack的goBack
     */
    public void goBack() {
        // With only the home page there is nothing to pop.
        if (mFragments.size() <= 1 || switching) {
            return;
        }
        // A blank separator lies under the top page, so the pager scrolls three from the end. For
        // example, [home, A, blank, A] moves to index 1, and 400 ms later the top A and the blank
        // are removed, leaving [home, A] with mIndex 1.
        if (mFragments.size() > 2 && mFragments.get(mFragments.size() - 2).getClass().equals(Fragment.class)) {
            lastFragmentClass = mFragments.get(mFragments.size() - 1).getClass();
            switching = true;
            mIndex = mFragments.size() - 3;
            viewPager.setCurrentItem(mIndex);

            // Pages are removed only 400 ms after setCurrentItem; switching stays true until then,
            // so no push or pop changes the list in between.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each call removes the current last page, so the two calls drop the top
                    // fragment and then the blank page under it.
                    mFragmentViewPagerAdapter.removeFragment(mFragments.get(mFragments.size() - 1));
                    mFragmentViewPagerAdapter.removeFragment(mFragments.get(mFragments.size() - 1));
                    mIndex = mFragments.size() - 1;
                    switching = false;
                }
            }, 400);
        } else if (mFragments.size() > 1) {
            // Plain case: [home, A] scrolls to index 0, and A is removed 400 ms later, giving
            // mIndex 0.
            lastFragmentClass = mFragments.get(mFragments.size() - 1).getClass();
            switching = true;
            mIndex = mFragments.size() - 2;
            viewPager.setCurrentItem(mIndex);
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFragmentViewPagerAdapter.removeFragment(mFragments.get(mFragments.size() - 1));
                    mIndex = mFragments.size() - 1;
                    switching = false;
                }
            }, 400);
        }
    }

    /**
     * 关闭当前Fragment并前往新的Fragment
     */
    public void goForwordAndClose(Fragment fragment) {
        // Same guards as pushFragment.
        if (fragment == null || fragment.isAdded() || switching) {
            return;
        }
        // Drops the current top page, and also the blank separator if that exposes one, before the
        // new fragment is added.
        mFragmentViewPagerAdapter.removeFragment(mFragments.get(mFragments.size() - 1));
        if (mFragments.size() > 0 && mFragments.get(mFragments.size() - 1).getClass().equals(Fragment.class)) {
            mFragmentViewPagerAdapter.removeFragment(mFragments.get(mFragments.size() - 1));
        }
        // lastFragmentClass has not been updated for the page just closed, so replacing a page
        // with one of the class last pushed inserts a blank separator.
        if (fragment.getClass().equals(lastFragmentClass)) {
            mFragmentViewPagerAdapter.addFragment(new Fragment(), "");
            mFragmentViewPagerAdapter.addFragment(fragment, "");
            mIndex = mFragments.size() - 1;
            viewPager.setCurrentItem(mIndex);
        } else {
            mFragmentViewPagerAdapter.addFragment(fragment, "");
            mIndex = mFragments.size() - 1;
            viewPager.setCurrentItem(mIndex);
        }
        lastFragmentClass = fragment.getClass();

    }

    public boolean isSwitching() {
        return switching;
    }

    /**
     * 判断当前是否在根页面，根页面指的是仅首页，或者是首页+1个fragment
     */
    public boolean isAtRoot() {

        // Root means one page or fewer, or two pages when lastFragmentClass is null or the home
        // fragment's class; after pushing A onto home, the stack [home, A] is not root.
        if (mFragments.size() <= 1) {
            return true;
        } else if (mFragments.size() == 2) {
            if (lastFragmentClass == null || lastFragmentClass.equals(homeFragment.getClass())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards only to the current page, and only when mIndex still points inside the list.
        if (mIndex < mFragments.size() && mFragments.size() > 0 && mFragments.get(mIndex) != null) {
            mFragments.get(mIndex).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
