/*
 * Shows the user's feedback records as a paged list with pull-down refresh and load-more. Two
 * checkbox popups filter the list by reply status and order it by time. The user can reply to a
 * chosen record through an input view owned by the hosting UserCenter$TransPluginActivity. Every
 * list load goes through onRefresh or onLoadMore, which send currentPage, pageSize, typeFilter and
 * timeOrder in a RecordListRequest whose result lands in recordListCallBack. A reply goes from the
 * activity's input through the InputListener to sendFeedback and a FaqReplyTask; submitCallBack
 * then appends it to the selected record locally.
 */
package com.evbenia.layout.account2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evbenia.layout.account.FaqReplyTask;
import com.evbenia.layout.account.RecordListRequest;
import com.evbenia.layout.activity.UserCenter$TransPluginActivity;
import com.evbenia.layout.adapter.RecordAdapter;
import com.evbenia.layout.base.BaseFragment2;
import com.evbenia.layout.bean.AnswerInfo;
import com.evbenia.layout.bean.RecordInfo;
import com.evbenia.layout.bean.RecordInfoList;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.callback.InputListener;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.manager.CallBackManager;
import com.evbenia.layout.manager.PointManager;
import com.evbenia.layout.util.DensityUtil;
import com.evbenia.layout.util.ToastUtil;
import com.evbenia.layout.widget.refresh.FaqPullableLinearLayout;
import com.evbenia.layout.widget.refresh.OnRefreshListener;
import com.evbenia.layout.widget.refresh.PullToRefreshLayout;
import com.evbenia.layout.widget.refresh.PullableListView;
import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.ArrayList;

/**
 * @desc 反馈列表
 */
@SuppressLint("ValidFragment")
public class FeedbackListFragment extends BaseFragment2 implements View.OnClickListener, FaqPullableLinearLayout.onRetryListener, OnRefreshListener {
    /**
     * Only used to override the default customer-service chat address when it carries a non-empty
     * URL.
     */
    private UserInfo userInfo;
    private PullableListView listView;
    private PullToRefreshLayout mPullToRefreshLayout;
    private RecordAdapter adapter;
    /**
     * The rows on screen; it is changed in place and the adapter is notified after each change.
     */
    private ArrayList<RecordInfo> recordList;
    private RecordListRequest recordListRequest;
    private FaqReplyTask feedbackSubmitter;
    /**
     * Created in initCallBack, which runs last in onCreateView, so both stay null until then.
     */
    private ActionCallBack recordListCallBack, submitCallBack;
    private ImageView backButton;
    private ImageView serviceButton;
    private CheckBox typeCheckBox;
    private CheckBox timeCheckBox;
    private FaqPullableLinearLayout mLayoutData;
    private PopupWindow typePopup, timePopup;
    private View typePopupView, timePopupView;
    private TextView allTextView;
    private TextView repliedTextView;
    private TextView unansweredTextView;
    private TextView mTvDes, ascTextView;
    /**
     * currentPage is the next page to request, starting at 1; onRefresh resets it and each
     * successful load advances it by one.
     */
    private int currentPage = 1, pageSize = 15;
    /**
     * "0" shows all records, "1" replied ones, "2" unanswered ones, as set by the type popup
     * options.
     */
    private String typeFilter = "0";
    /**
     * "1" is set by the option in mTvDes and "0" by the option in ascTextView.
     */
    private String timeOrder = "1";
    /**
     * Turns false once the rows loaded reach the server's total; onLoadMore does nothing while it
     * is false.
     */
    private boolean isLoadMore = true;
    /**
     * Text of the reply being submitted; a row tap reads it to choose the argument for
     * showInputView.
     */
    private String pendingContent = "";
    /**
     * Adapter position of the record the reply is for; -1 means none chosen.
     */
    private int selectedPosition = -1;

    @SuppressLint("ValidFragment")
    public FeedbackListFragment(UserInfo userInfo) {
        // Boolean.FALSE unboxes to false, so this branch never runs; it only makes the class refer
        // to AntilazyLoad. The same block recurs in every anonymous class below.
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.userInfo = userInfo;
    }

    /**
     * The fragment's layout is looked up by this resource name.
     */
    @Override
    public String getLayoutName() {
        return "evbenia_fragment_account_feedback_list";
    }

    private void showTypePopup() {
        // The checkbox is unchecked while the popup is open, and onDismiss checks it again. Its
        // checked state is therefore the reverse of the popup being open.
        typeCheckBox.setChecked(false);
        if (typePopup == null) {
            // The popup is built once, 118dp wide, and reused. Being focusable and
            // outside-touchable with a background lets a tap outside close it.
            typePopup = new PopupWindow(typePopupView, DensityUtil.dip2px(getActivity(), 118.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            typePopup.setOutsideTouchable(true);
            typePopup.setBackgroundDrawable(ReflectResource.getInstance(getActivity()).getDrawable("evbenia_background_transparent"));
            typePopup.setFocusable(true);
            typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                @Override
                public void onDismiss() {
                    typeCheckBox.setChecked(true);
                }
            });
        }
        Animation animation = ReflectResource.getInstance(getActivity()).getAnim(getActivity(), "evbenia_anim_pop_show");
        typePopup.getContentView().setAnimation(animation);
        // Shown 28dp to the right of the checkbox and 20dp above its bottom edge.
        typePopup.showAsDropDown(typeCheckBox, DensityUtil.dip2px(getActivity(), 28.0F), -DensityUtil.dip2px(getActivity(), 20.0F));
    }

    /**
     * Plays the hide animation first and dismisses the popup only when it ends. It does nothing if
     * the popup was never created.
     */
    private void dismissTypePopup() {
        if (typePopup != null) {
            Animation animation = ReflectResource.getInstance(getActivity()).getAnim(getActivity(), "evbenia_anim_pop_hide");
            animation.setAnimationListener(new Animation.AnimationListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    typePopup.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            typePopup.getContentView().startAnimation(animation);
        }
    }

    private void showTimePopup() {
        // Same inverted checked state as the type checkbox, restored in onDismiss.
        timeCheckBox.setChecked(false);
        if (timePopup == null) {
            // Built once at 130dp wide and reused; it closes on an outside tap like the type
            // popup.
            timePopup = new PopupWindow(timePopupView, DensityUtil.dip2px(getActivity(), 130.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            timePopup.setOutsideTouchable(true);
            timePopup.setBackgroundDrawable(ReflectResource.getInstance(getActivity()).getDrawable("evbenia_background_transparent"));
            timePopup.setFocusable(true);
            timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                @Override
                public void onDismiss() {
                    timeCheckBox.setChecked(true);
                }
            });
        }
        Animation animation = ReflectResource.getInstance(getActivity()).getAnim(getActivity(), "evbenia_anim_pop_show");
        timePopup.getContentView().setAnimation(animation);
        // Shifted 17dp to the left and 20dp up from the time checkbox.
        timePopup.showAsDropDown(timeCheckBox, -DensityUtil.dip2px(getActivity(), 17.0F), -DensityUtil.dip2px(getActivity(), 20.0F));
    }

    /**
     * Mirrors dismissTypePopup: the popup closes only when the hide animation ends.
     */
    private void dismissTimePopup() {
        if (timePopup != null) {
            Animation animation = ReflectResource.getInstance(getActivity()).getAnim(getActivity(), "evbenia_anim_pop_hide");
            animation.setAnimationListener(new Animation.AnimationListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    timePopup.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            timePopup.getContentView().startAnimation(animation);
        }
    }

    private void initCallBack() {
        recordListCallBack = new ActionCallBack() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            // A resultCode of 1 means success, with a RecordInfoList in dataObject. Any other code
            // means failure, and for a refresh dataObject is read as the error text.
            @Override
            public void onActionResult(int resultCode, Object dataObject) {
                // 状态 2 表示下拉刷新中
                if (mPullToRefreshLayout.getState() == 2) {
                    // This runs before the result code is checked, so a failed pull-down refresh
                    // also empties the list, and the error view then replaces it. A row chosen for
                    // a reply is gone with it, so the reply box closes until a row is chosen again.
                    recordList.clear();
                    adapter.notifyDataSetChanged();
                    selectedPosition = -1;
                    ((UserCenter$TransPluginActivity) getActivity()).hideInputView();
                }
                if (resultCode == 1) {
                    // Advanced as soon as the load succeeds, even when the page came back empty.
                    currentPage++;
                    RecordInfoList feedbackInfoList = (RecordInfoList) dataObject;
                    ArrayList<RecordInfo> tempList = feedbackInfoList.getList();
                    if (tempList != null && tempList.size() > 0) {
                        // Loading stops once the rows reach the total. With a total of 40 and
                        // pages of 15, 0+15 and 15+15 stay below 40, but 30+10 reaches it, so the
                        // third page ends load-more. getTotal must parse as an int, or parseInt
                        // throws.
                        if (recordList.size() + tempList.size() >= Integer.parseInt(feedbackInfoList.getTotal())) {
                            isLoadMore = false;
                            listView.setCanLoadMore(false);
                        }
                        recordList.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    } else if (recordList.size() >= Integer.parseInt(feedbackInfoList.getTotal())) {
                        isLoadMore = false;
                        listView.setCanLoadMore(false);
                    }
                    // Ends whichever gesture started the load; 0 reports success. Only a finished
                    // refresh also calls updateFirst(false).
                    if (mPullToRefreshLayout.getState() == 2) {
                        mPullToRefreshLayout.refreshFinish(0);
                        PointManager.getInstance().updateFirst(false);
                    } else {
                        mPullToRefreshLayout.loadmoreFinish(0);
                    }
                    // Switches between the empty view and the list after every successful load.
                    if (recordList == null || recordList.size() == 0) {
                        mLayoutData.showNoDataView();
                    } else {
                        mLayoutData.showDataView();
                    }
                } else {
                    // A failed refresh shows the error text and the error view, whose retry calls
                    // onReTry. A failed load-more keeps the rows already shown.
                    if (mPullToRefreshLayout.getState() == 2) {
                        mPullToRefreshLayout.refreshFinish(1, (String) dataObject);
                        mLayoutData.showErrDataView();
                    } else {
                        mPullToRefreshLayout.loadmoreFinish(1);
                    }
                }
            }
        };

        submitCallBack = new ActionCallBack() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onActionResult(int resultCode, Object dataObject) {
                // Runs on both outcomes so the loading dialog from sendFeedback always closes.
                dismissLoading();
                if (resultCode == 1) {
                    ((UserCenter$TransPluginActivity) getActivity()).clearInput();
                    // The bounds check keeps a stale or -1 position from indexing recordList, for
                    // example after a refresh cleared it.
                    if (selectedPosition < recordList.size() && selectedPosition >= 0) {
                        // The default author label comes from a string resource. It is replaced by
                        // the last non-empty username among this record's answers whose admin id
                        // is "0", the same id the new local answer gets below.
                        String adminName = ReflectResource.getInstance(getContext()).getString("evbenia_layout_account_feedback_my");
                        for (AnswerInfo answerInfo : recordList.get(selectedPosition).getFeedback_answers()) {
                            if ("0".equals(answerInfo.getFeedback_answer_admin_id())) {
                                if (!TextUtils.isEmpty(answerInfo.getFeedback_answer_admin_username())) {
                                    adminName = answerInfo.getFeedback_answer_admin_username();
                                }
                            }
                        }
                        // The reply is added locally instead of reloading, then the list scrolls
                        // to the row that got it.
                        AnswerInfo answerInfo = new AnswerInfo(String.valueOf(pendingContent), "0", adminName);
                        recordList.get(selectedPosition).getFeedback_answers().add(answerInfo);
                        adapter.setRecords(recordList);
                        listView.smoothScrollToPosition(selectedPosition);
                    }
                    // Cleared only on success. After a failure both stay set, so a later send
                    // targets the same row.
                    selectedPosition = -1;
                    pendingContent = null;
                } else {
                    // Shows the server's message when one came back as a String, and a generic
                    // failure text otherwise.
                    if (dataObject instanceof String) {
                        ToastUtil.showToastShort((String) dataObject, getActivity());
                    } else {
                        ToastUtil.showToastShort(ReflectResource.getInstance(getActivity()).getString("evbenia_java_control_feedback_reply_fail"), getActivity());
                    }
                    ((UserCenter$TransPluginActivity) getActivity()).showInputView(false);
                }
            }
        };
    }

    private void initData() {
        recordList = new ArrayList<>();
        // Each row's click reports its position, which becomes the reply target.
        adapter = new RecordAdapter(getActivity(), recordList, new RecordAdapter.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onClick(View view, int position) {
                ((UserCenter$TransPluginActivity) getActivity()).showInputView(TextUtils.isEmpty(pendingContent) || position != selectedPosition);
                selectedPosition = position;
            }
        });
    }

    /**
     * Needs initView to have found every widget first; all nine views share the single onClick
     * below, which tells them apart by id.
     */
    private void initListener() {
        ((UserCenter$TransPluginActivity) getActivity()).setFeedbackInputSetting();
        backButton.setOnClickListener(this);
        serviceButton.setOnClickListener(this);
        timeCheckBox.setOnClickListener(this);
        typeCheckBox.setOnClickListener(this);
        allTextView.setOnClickListener(this);
        repliedTextView.setOnClickListener(this);
        unansweredTextView.setOnClickListener(this);
        mTvDes.setOnClickListener(this);
        ascTextView.setOnClickListener(this);
        mLayoutData.setRetryListener(this);
        mPullToRefreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Tapping a row itself, rather than its reply control, opens the record's detail
                // screen by feedback id.
                FeedbackDetailFragment feedbackDetailFragment = new FeedbackDetailFragment(((RecordInfo) adapter.getItem(position)).getFeedback_id());
                ((UserCenter$TransPluginActivity) getActivity()).goChildFragmentForword(feedbackDetailFragment);
            }
        });
        // Registers on the shared CallBackManager so text sent from the activity's input reaches
        // sendFeedback. onDestroy and the back button both set it to null again.
        CallBackManager.getInstance().setInputListener(new InputListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void send(String inputText) {
                sendFeedback(inputText);
            }

            @Override
            public void keyBoardShow(int height) {

            }

            @Override
            public void keyBoardHide(int height) {
            }
        });
    }

    private void initView() {
        // Widgets are found by resource name inside mContentView, so mContentView must already
        // exist when this runs.
        backButton = (ImageView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_feedbacklist_img_back");
        serviceButton = (ImageView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_feedbacklist_img_service");
        mLayoutData = (FaqPullableLinearLayout) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_feedbacklist_refresh");
        listView = (PullableListView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_feedbacklist_list");
        mPullToRefreshLayout = (PullToRefreshLayout) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_feedbacklist_list_refresh");
        typeCheckBox = (CheckBox) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_feedbacklist_cb_type");
        timeCheckBox = (CheckBox) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_feedbacklist_cb_time");
        // Popup layouts are inflated separately, and their option views are found inside them, not
        // in mContentView.
        typePopupView = ReflectResource.getInstance(getActivity()).getLayoutView("evbenia_pop_options_record_type");
        allTextView = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(typePopupView, "evbenia_record_type_all");
        repliedTextView = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(typePopupView, "evbenia_record_type_replied");
        unansweredTextView = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(typePopupView, "evbenia_record_type_unanswered");
        timePopupView = ReflectResource.getInstance(getActivity()).getLayoutView("evbenia_pop_options_record_time");
        mTvDes = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(timePopupView, "evbenia_record_type_des");
        ascTextView = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(timePopupView, "evbenia_record_type_aes");

        // The adapter from initData is attached before the first automatic refresh is started.
        listView.setAdapter(adapter);
        mPullToRefreshLayout.autoRefresh();

        // The back button is made focusable, including in touch mode, and takes focus when the
        // view is built.
        backButton.setFocusable(true);
        backButton.setFocusableInTouchMode(true);
        backButton.requestFocus();
        backButton.requestFocusFromTouch();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initData builds the adapter that initView attaches, and initView
        // finds the widgets that initListener wires up.
        super.onCreateView(inflater, container, savedInstanceState);
        initData();
        initView();
        initListener();
        initCallBack();
        return mContentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels and drops any list request or reply still running when the fragment is
        // destroyed.
        if (recordListRequest != null) {
            recordListRequest.cancelTask();
            recordListRequest = null;
        }
        if (feedbackSubmitter != null) {
            feedbackSubmitter.cancelTask();
            feedbackSubmitter = null;
        }
        // Removes the shared input listener so it stops pointing at this fragment.
        CallBackManager.getInstance().setInputListener(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Leaving undoes setFeedbackInputSetting, clears and hides the input, goes back, then
        // removes the input listener.
        if (id == backButton.getId()) {
            ((UserCenter$TransPluginActivity) getActivity()).cancelFeedbackInputSetting();
            ((UserCenter$TransPluginActivity) getActivity()).clearInput();
            ((UserCenter$TransPluginActivity) getActivity()).hideInputView();
            ((UserCenter$TransPluginActivity) getActivity()).goChildFragmentBack();
            CallBackManager.getInstance().setInputListener(null);
        } else if (id == serviceButton.getId()) {
            // A default chat address is used unless userInfo supplies a non-empty customer-service
            // URL.
            String url = "https://support.example/chat?_type=wpa&qidian=true";
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getCustomerServiceUrl())) {
                url = userInfo.getCustomerServiceUrl();
            }
            ServiceChatFragment chatFragment = new ServiceChatFragment(url);
            ((UserCenter$TransPluginActivity) getActivity()).goChildFragmentForword(chatFragment);
        } else if (id == timeCheckBox.getId()) {
            // The checkbox toggles its popup: an open popup is dismissed with its animation,
            // otherwise it is shown.
            if (timePopup != null && timePopup.isShowing()) {
                dismissTimePopup();
            } else {
                showTimePopup();
            }

        } else if (id == typeCheckBox.getId()) {
            if (typePopup != null && typePopup.isShowing()) {
                dismissTypePopup();
            } else {
                showTypePopup();
            }
        } else if (id == allTextView.getId()) {
            // Each option sets its filter, copies its label onto the checkbox, closes the popup
            // and starts a refresh so the list is reloaded with the new filter.
            typeFilter = "0";
            typeCheckBox.setText(allTextView.getText());
            dismissTypePopup();
            mPullToRefreshLayout.autoRefresh();

        } else if (id == repliedTextView.getId()) {
            typeFilter = "1";
            typeCheckBox.setText(repliedTextView.getText());
            dismissTypePopup();
            mPullToRefreshLayout.autoRefresh();

        } else if (id == unansweredTextView.getId()) {
            typeFilter = "2";
            typeCheckBox.setText(unansweredTextView.getText());
            dismissTypePopup();
            mPullToRefreshLayout.autoRefresh();

        } else if (id == mTvDes.getId()) {
            // Same pattern for ordering: sets timeOrder, relabels, closes the popup and refreshes.
            timeOrder = "1";
            timeCheckBox.setText(mTvDes.getText());
            dismissTimePopup();
            mPullToRefreshLayout.autoRefresh();

        } else if (id == ascTextView.getId()) {
            timeOrder = "0";
            timeCheckBox.setText(ascTextView.getText());
            dismissTimePopup();
            mPullToRefreshLayout.autoRefresh();

        }

    }

    /**
     * Expects selectedPosition to point at a loaded row, as set by a row tap. Content is stored so
     * submitCallBack can add it locally on success.
     */
    private void sendFeedback(String content) {
        pendingContent = content;
        ((UserCenter$TransPluginActivity) getActivity()).hideInputView();
        showLoading(ReflectResource.getInstance(getContext()).getString("evbenia_java_control_feedback_commit_loading"));
        String id = ((RecordInfo) adapter.getItem(selectedPosition)).getFeedback_id();
        // Any earlier reply still running is cancelled, so only the latest reply reports to
        // submitCallBack.
        if (feedbackSubmitter != null) {
            feedbackSubmitter.cancelTask();
        }
        feedbackSubmitter = new FaqReplyTask(getContext());
        feedbackSubmitter.replyFaq(id, content, submitCallBack);
    }

    //刷新数据
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Starts again from page 1 and turns load-more back on. The old rows stay until the
        // response arrives, when recordListCallBack clears them.
        currentPage = 1;
        isLoadMore = true;
        listView.setCanLoadMore(true);
        mLayoutData.showDataView();
        // Cancels any earlier list request before starting this one.
        if (recordListRequest != null) {
            recordListRequest.cancelTask();
        }
        // No request is sent once the fragment has no activity.
        if (getActivity() != null) {
            recordListRequest = new RecordListRequest(getActivity());
            recordListRequest.requestRecordList(String.valueOf(currentPage), String.valueOf(pageSize), typeFilter, timeOrder, recordListCallBack);
        }
    }

    // 加载更多数据
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Requests currentPage, which recordListCallBack already advanced after the previous load,
        // so pages follow each other.
        if (isLoadMore) {
            if (recordListRequest != null) {
                recordListRequest.cancelTask();
            }
            recordListRequest = new RecordListRequest(getContext());
            recordListRequest.requestRecordList(String.valueOf(currentPage), String.valueOf(pageSize), typeFilter, timeOrder, recordListCallBack);
        }
    }

    /**
     * 重试
     */
    @Override
    public void onReTry() {
        // The retry on the error view simply starts a new pull-down refresh.
        mPullToRefreshLayout.autoRefresh();
    }

}
