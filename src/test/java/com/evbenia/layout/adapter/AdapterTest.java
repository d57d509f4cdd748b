/*
 * Runs two list adapters inside a real Robolectric activity. CustomerQaAdapter fills a ListView
 * from a question parsed by Gson; the test taps the row and checks that it expands and hands a
 * positive distance to its callback. FragmentTabAdapter backs a ViewPager, and the test changes
 * its page list after the pager has taken it. It then checks, through the fragment manager, which
 * fragments are still added. Both tests idle the main looper after attaching an adapter, because
 * layout and fragment transactions only run then.
 */
package com.evbenia.layout.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evbenia.layout.Ui;
import com.evbenia.layout.bean.CusQaInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The list adapters on their own views: question rows, and pages that come and go in a pager. */
@RunWith(RobolectricTestRunner.class)
public class AdapterTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity; setup() takes
     * it through create, start and resume so views can be laid out.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void questionRowShowsAndExpandsOnTap() {
        ListView listView = new ListView(activity);
        activity.setContentView(listView);
        ArrayList<CusQaInfo> list = new ArrayList<>();
        list.add(new Gson().fromJson("{\"question\":\"How to bind?\",\"answer\":\"On the account page.\"}", CusQaInfo.class));
        // A one-element array lets the lambda write the value; it stays 0 unless the adapter calls
        // the listener.
        int[] reported = {0};
        listView.setAdapter(new CustomerQaAdapter(activity, list, (scrollY, dis) -> reported[0] = dis));
        // Until the looper idles the ListView has not laid out, and getChildAt(0) would be null.
        ShadowLooper.idleMainLooper();
        View row = listView.getChildAt(0);
        assertEquals("How to bind?", ((TextView) Ui.find(row, "evbenia_itemqa_tv_qa_title")).getText().toString());
        Ui.click(row, "evbenia_itemqa_layout_qa_title");
        assertEquals(View.VISIBLE, Ui.find(row, "evbenia_itemqa_tv_qa_content").getVisibility());
        assertTrue(reported[0] > 0);
    }

    @Test
    public void middlePageRemovedThenPageAdded() {
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        // A limit of 4 keeps every page (three before and after the change) alive offscreen, so
        // isAdded follows the adapter's list and not the pager's trimming.
        pager.setOffscreenPageLimit(4);
        activity.setContentView(pager);
        FragmentTabAdapter adapter = new FragmentTabAdapter(activity.getSupportFragmentManager());
        Fragment a = new Fragment(), b = new Fragment(), c = new Fragment(), d = new Fragment();
        adapter.addFragment(a, "a");
        adapter.addFragment(b, "b");
        adapter.addFragment(c, "c");
        pager.setAdapter(adapter);
        ShadowLooper.idleMainLooper();
        adapter.removeFragment(b);
        adapter.addFragment(d, "d");
        // After b is removed the pages are a, c, d, so item 2 is d; the idle that follows commits
        // b's removal and d's addition.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertFalse(b.isAdded());
        assertTrue(a.isAdded() && c.isAdded() && d.isAdded());
    }
}
