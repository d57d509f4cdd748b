/*
 * Builds the FAQ home screen: a three-page pager of FAQ tables, one per query type, with a tab
 * strip bound to it, plus a back button and three buttons that open other child fragments.
 * onCreateView fetches the layout by name through ReflectResource, then runs initView, initData,
 * initListener and initCallBack in that order, because initData and initListener use the widgets
 * that initView assigns. Navigation goes through the host activity, which must be a
 * UserCenter$TransPluginActivity, since every click handler casts getActivity() to it. The
 * UserInfo given to the constructor is shared with the service, feedback and record screens and
 * may be null.
 */
package com.evbenia.layout.account2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbenia.layout.activity.UserCenter$TransPluginActivity;
import com.evbenia.layout.adapter.FaqPagerAdapter;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.widget.FaqTableView;
import com.evbenia.layout.widget.ViewPageSwitchView;
import com.evbenia.layout.widget.ViewPagerCompat;
import com.pudding.resloader.ReflectResource;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class AccountFaqFragment extends Fragment {

	private ImageView backView,serviceView;
	private TextView feedbackView,recordView;
	private ViewPageSwitchView switchView;
	private ViewPagerCompat faqViewPager;
	private View mContentView;
	/**
	 * Set only by the constructor and passed unchanged to FeedbackFragment and
	 * FeedbackListFragment; the service button is the only place that reads from it here.
	 */
	private UserInfo userInfo;
	
	@SuppressLint("ValidFragment")
	public AccountFaqFragment(UserInfo info) {
		userInfo = info;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = ReflectResource.getInstance(getActivity()).getLayoutView("evbenia_fragment_account_faq");
		initView();
		initData();
		initListener();
		initCallBack();
		return mContentView;
	}

	private void initView(){
		backView = (ImageView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_faq_home_img_back");
		serviceView = (ImageView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_faq_home_img_service");
		feedbackView = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_tv_faq_home_feedback");
		recordView = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_tv_faq_home_record");
		switchView = (ViewPageSwitchView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView,"evbenia_viewpage_switchview_three");
		faqViewPager = (ViewPagerCompat) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_tv_faq_home_viewpager");
	}
	
	/**
	 * Creates one FaqTableView per query type, "1", "2" and "3", so pager positions 0, 1 and 2 map
	 * to those types; the tab labels set below follow the same order and must stay aligned with
	 * it.
	 */
	private void initData(){
		ArrayList<FaqTableView> listItem = new ArrayList<FaqTableView>();
		FaqTableView newPlayerFaq = new FaqTableView(getActivity());
		newPlayerFaq.setQueryType("1");
		FaqTableView rechargeFaq = new FaqTableView(getActivity());
		rechargeFaq.setQueryType("2");
		FaqTableView accountFaq = new FaqTableView(getActivity());
		accountFaq.setQueryType("3");
		listItem.add(newPlayerFaq);
		listItem.add(rechargeFaq);
		listItem.add(accountFaq);
				
		FaqPagerAdapter adapter = new FaqPagerAdapter(listItem);
		faqViewPager.setAdapter(adapter);
		// A limit of 4 is above the three pages, so once each page has been built it stays
		// attached rather than being torn down when it leaves the screen.
		faqViewPager.setOffscreenPageLimit(4);
		
		switchView.bindViewPager(faqViewPager);
		// Labels are given in page order, so label 1 titles the query-type "1" page, label 2 the
		// "2" page, and label 3 the "3" page.
		switchView.initData(new String[]{
				ReflectResource.getInstance(getActivity()).getString("evbenia_layout_account_faq_question_lable_1"),
				ReflectResource.getInstance(getActivity()).getString("evbenia_layout_account_faq_question_lable_2"),
				ReflectResource.getInstance(getActivity()).getString("evbenia_layout_account_faq_question_lable_3")});
		switchView.refreshText(new int[]{
				ReflectResource.getInstance(getActivity()).getColor("evbenia_gray_666666"),
				ReflectResource.getInstance(getActivity()).getColor("evbenia_gray_cccccc")
		});
	}
	
	private void initListener(){
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((UserCenter$TransPluginActivity)getActivity()).goChildFragmentBack();
			}
		});
		
		serviceView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Falls back to the built-in chat address when there is no UserInfo or its
				// customer-service URL is null or empty; TextUtils.isEmpty only rejects those two
				// cases, so a whitespace-only URL such as " " is still used.
				String url = "https://service.example/chat?_type=wpa&qidian=true";
				if(userInfo != null && !TextUtils.isEmpty(userInfo.getCustomerServiceUrl())){
					url = userInfo.getCustomerServiceUrl();
				}
				ServiceChatFragment fragment = new ServiceChatFragment(url);
				((UserCenter$TransPluginActivity)getActivity()).goChildFragmentForword(fragment);				
			}
		});
		
		feedbackView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands the same UserInfo reference, possibly null, to the feedback form; the
				// record button below does the same for the list screen.
				FeedbackFragment fragment = new FeedbackFragment(userInfo);
				((UserCenter$TransPluginActivity)getActivity()).goChildFragmentForword(fragment);
			}
		});
		
		recordView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FeedbackListFragment fragment = new FeedbackListFragment(userInfo);
				((UserCenter$TransPluginActivity)getActivity()).goChildFragmentForword(fragment);
			}
		});
		
		
		switchView.setClickCallBack(new ViewPageSwitchView.OnViewPageSelectChange() {
			
			@Override
			public void onPageSelected3() {
			}
			
			@Override
			public void onPageSelected2() {
			}
			
			@Override
			public void onPageSelected1() {
			}
		});
	}
	
	private void initCallBack(){
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
