/*
 * Holds an ordered list of fragments with index-aligned titles for a pager, and lets pages be
 * added or removed at run time. Because getItemPosition answers POSITION_NONE for every object,
 * each notifyDataSetChanged makes the pager drop and rebuild all pages. removeFragment marks the
 * fragment it takes out as lastRemoved. destroyItem then acts only for that fragment and rebuilds
 * the base class's position-indexed page state.
 */
package com.evbenia.layout.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.ylwl.fixpatch.AntilazyLoad;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends FragmentStatePagerAdapter {
	private FragmentManager mFragmentManager;
	private Fragment lastRemoved = null;
	/**
	 * Kept parallel to titles: entry i of titles is the tab label of fragment i.
	 */
	List<Fragment> fragments;
	/**
	 * 标签
	 */
	List<String> titles;

	public FragmentTabAdapter(FragmentManager fm) {
		super(fm);
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
		mFragmentManager = fm;
		fragments = new ArrayList<>();
		titles = new ArrayList<>();
	}

	public void removeFragment(Fragment fragment) {
		int index = -1;
		// The scan does not stop at the first match, so a fragment listed twice is removed at its
		// last index; for [A, B, A], removing A gives index 2.
		for (int i = 0; i < fragments.size(); i++) {
			if (fragments.get(i).equals(fragment)) {
				index = i;
			}
		}
		if (index >= 0) {
			lastRemoved = fragment;
			// The size checks let removal proceed when titles is shorter than fragments, as can
			// happen after setFragments with lists of unequal length.
			if (titles.size() > index) {
				titles.remove(index);
			}
			if (fragments.size() > index) {
				fragments.remove(index);
			}
			notifyDataSetChanged();
		}
	}

	public void addFragment(Fragment fragment, String title) {
		fragments.add(fragment);
		titles.add(title);
		notifyDataSetChanged();
	}

	public void setFragments(List<Fragment> fragments, ArrayList<String> titles) {
		// Both lists are kept by reference, so later add and remove calls change the caller's
		// lists too.
		this.fragments = fragments;
		this.titles = titles;
		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Destroy calls for any other page, such as those caused by the POSITION_NONE refresh, are
		// not passed to the base class at all.
		if (lastRemoved != null && lastRemoved.equals(object)) {
			super.destroyItem(container, position, object);
			// The base class keeps pages and saved states in lists by position, which the removal
			// shifts. Both are built again from the kept pages at their new positions, with no saved
			// state, so no page is added twice or handed another page's state.
			Bundle pages = new Bundle();
			for (int i = 0; i < fragments.size(); i++) {
				if (fragments.get(i).isAdded()) {
					// restoreState reads keys made of "f" plus a position, so each kept page that
					// is attached is put back under its new index.
					mFragmentManager.putFragment(pages, "f" + i, fragments.get(i));
				}
			}
			restoreState(pages, null);
			lastRemoved = null;
		}
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone forces a full rebuild, so a removed page never stays on
		// screen at a stale position.
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
