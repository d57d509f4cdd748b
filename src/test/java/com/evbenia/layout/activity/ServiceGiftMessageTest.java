/*
 * Exercises the user center's customer service, gift and message tabs under Robolectric. Each test
 * starts a game activity, signs a player in and launches the user center from the game, then
 * drives it through the tab view pager. page() returns the view of the fragment on top of the
 * current tab's stack, and open() taps a control and waits for that page to change. Requests go to
 * the local platform server named by a system property, which network() can point at a closed port
 * to make calls fail. The server's log of received requests lets tests check the exact forms that
 * were sent.
 */
package com.evbenia.layout.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evbenia.layout.TestServer;
import com.evbenia.layout.Ui;
import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.base.BaseViewPagerFragment;
import com.evbenia.layout.bean.RecordInfo;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.main.HXGame;
import com.evbenia.layout.manager.ActivityLauncher;
import com.evbenia.stub.PlatformServer;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user center's customer service (FAQ, service page, feedback and its list), gifts and messages. */
@RunWith(RobolectricTestRunner.class)
public class ServiceGiftMessageTest {
    /**
     * Host under which the server logs user-center requests; the feedback tests filter received
     * requests by it.
     */
    private static final String USER_HOST = "user.platform-one.example";
    private PlatformServer server;
    private UserCenter$TransPluginActivity uc;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        // Logging out and clearing both service URLs puts every test on the default service pages
        // and lets openUserCenter sign in afresh.
        HXGame.logoutAccount();
        server.set("customerServiceForUser", "");
        server.set("customerServiceUrl", "");
        network(true);
    }

    /** Points requests at the server, or at a closed port as if the network were down. */
    private void network(boolean up) {
        // Nothing listens on port 1 of localhost, so every request fails quickly, as it would with
        // no network.
        System.setProperty("evbenia.server", "http://127.0.0.1:" + (up ? server.getPort() : 1));
    }

    /**
     * The game, a signed-in player, then the user center opened as the float button's tap opens it,
     * once its account tab shows the player's info.
     */
    private void openUserCenter(String user) throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        TestServer.startGame(game, null);
        TestServer.signIn(user);
        // The launch leaves its intent on the game's shadow; that intent is then used to build the
        // user center activity itself.
        ActivityLauncher.launch(game, null);
        uc = Robolectric.buildActivity(UserCenter$TransPluginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The wait ends only once the account tab shows the player's id, which means the user info
        // load has finished.
        TestServer.await(() -> user.equals(text(page(), "evbenia_account_tv_account_main_id")));
    }

    private void idle() throws Exception {
        // Twenty rounds of a 10 ms sleep and a looper drain, about 200 ms in all, give background
        // requests time to post their results to the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The page on top of the current tab. */
    private View page() {
        ViewPager tabs = Ui.find(uc.getWindow().getDecorView(), "evbenia_user_view_pager_user_center");
        // Each tab is a BaseViewPagerFragment holding a stack of fragments, and mIndex selects the
        // one being shown.
        BaseViewPagerFragment tab = (BaseViewPagerFragment) ((FragmentStatePagerAdapter) tabs.getAdapter()).getItem(tabs.getCurrentItem());
        return tab.mFragments.get(tab.mIndex).getView();
    }

    /** Taps a view of the current page and waits for the page it opens. */
    private View open(String id) throws Exception {
        View from = page();
        Ui.click(from, id);
        // The new page must be both different and non-null, because its view is created after the
        // tap has returned.
        TestServer.await(() -> page() != from && page() != null);
        return page();
    }

    private View popup() {
        // The newest popup window, used by the type and sort menus.
        return shadowOf(uc.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String text(View root, String id) {
        return ((TextView) Ui.find(root, id)).getText().toString();
    }

    /** The row at position, scrolled into view. */
    private View row(ListView list, int position) throws Exception {
        // Only laid-out rows are children, so the position is scrolled into view first and then
        // offset by the first visible position; for example, position 14 with row 10 first visible
        // is child 4.
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String loadedUrl(View page) {
        // Every service page loads into this one web view, so its last loaded URL shows which page
        // opened.
        return shadowOf((WebView) Ui.find(page, "evbenia_cz_wb_account_main_cz_web")).getLastLoadedUrl();
    }

    @Test
    public void theFaqShowsEachCategoryAndTheServiceIconOpensTheServersPage() throws Exception {
        // Categories 1 and 3 fill the first and third lists of the three-page pager, and the
        // middle list stays empty.
        server.addFaq("1", "How do I start?", "Tap play.");
        server.addFaq("3", "Forgot my password?", "Reset it by phone.");
        server.set("customerServiceUrl", "https://help.example/chat");
        openUserCenter("gina");
        View faq = open("evbenia_account_tv_account_main_server");
        ViewPager pager = Ui.find(faq, "evbenia_tv_faq_home_viewpager");
        TestServer.await(() -> pager.getChildCount() == 3);
        ExpandableListView account = (ExpandableListView) pager.getChildAt(2);
        TestServer.await(() -> account.getCount() == 1 && ((ExpandableListView) pager.getChildAt(0)).getCount() == 1);
        assertEquals(0, ((ExpandableListView) pager.getChildAt(1)).getCount());
        ((ViewGroup) Ui.find(faq, "evbenia_viewpage_switchview_three")).getChildAt(2).performClick();
        // Tapping the third switch moves the pager to page 2 once the looper has run.
        idle();
        assertEquals(2, pager.getCurrentItem());
        // Titles are shown with four leading spaces.
        assertEquals("    Forgot my password?", text(account.getChildAt(0), "evbenia_item_faq_parent_tv_title"));
        // Tapping the group expands it, so its answer appears as the next child.
        account.performItemClick(account.getChildAt(0), 0, 0);
        idle();
        assertEquals("Reset it by phone.", text(account.getChildAt(1), "evbenia_item_faq_child_tv_content"));

        // The service icon loads the page named by customerServiceUrl.
        assertEquals("https://help.example/chat", loadedUrl(open("evbenia_faq_home_img_service")));
    }

    @Test
    public void aServiceUrlInTheConfigOpensItsPageFromTheAccountTab() throws Exception {
        // With customerServiceForUser set, the account tab's service item opens that page directly
        // instead of the FAQ.
        server.set("customerServiceForUser", "https://desk.example/help");
        openUserCenter("hugo");
        assertEquals("https://desk.example/help", loadedUrl(open("evbenia_account_tv_account_main_server")));
    }

    /** Taps the grid's add cell, picks the album, and returns the picture file from the chooser. */
    private File addPicture(View form, String name) throws Exception {
        ((GridView) Ui.find(form, "evbenia_feedback_list_pic")).performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 0 of the grid is the add cell, and item 1 of the dialog's list picks the album. The
        // small file written here is what the chooser returns, and the form reads it when
        // uploading.
        File picture = new File(uc.getCacheDir(), name);
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        ShadowActivity.IntentForResult chooser = shadowOf(uc).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(uc).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        return picture;
    }

    /**
     * The service item opens the FAQ home, whose feedback item opens the form.
     */
    private View feedbackForm() throws Exception {
        open("evbenia_account_tv_account_main_server");
        return open("evbenia_tv_faq_home_feedback");
    }

    /**
     * Item 1 of the type popup is sent as feedbackType 2, as the submit test checks.
     */
    private void fillForm(View form, String content, String email) {
        Ui.click(form, "evbenia_feedback_cb_type");
        ((ListView) Ui.find(popup(), "evbenia_feedback_acc_list")).performItemClick(null, 1, 1);
        Ui.type(form, "evbenia_feedback_et_problem_content", content);
        Ui.type(form, "evbenia_feedback_et_email", email);
    }

    @Test
    public void feedbackWithPicturesIsUploadedSubmittedAndListed() throws Exception {
        openUserCenter("hana");
        View form = feedbackForm();
        fillForm(form, "The shop does not open", "hana@example.com");
        Ui.type(form, "evbenia_feedback_et_service", "s1");
        Ui.type(form, "evbenia_feedback_et_role_name", "Knight");
        addPicture(form, "a.png");
        addPicture(form, "b.png");
        GridView grid = Ui.find(form, "evbenia_feedback_list_pic");
        // Deleting one of the two pictures leaves one, so picUrls must hold a single URL with no
        // comma.
        Ui.click(grid.getChildAt(1), "evbenia_item_feedback_iv_delete");
        // The submit button carries the retry id. Submitting uploads the pictures, posts the
        // feedback and then opens the list.
        Ui.click(form, "evbenia_view_err_nomal_retry");
        TestServer.await(() -> page() != form && page() != null);
        ListView rows = Ui.find(page(), "evbenia_feedbacklist_list");
        TestServer.await(() -> rows.getCount() == 1);
        assertEquals("The shop does not open", text(rows.getChildAt(0), "evbenia_feedbacklist_item_tv_quesition"));
        // No dialog may still be showing once the list has loaded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Filtering by email picks this test's submission out of every request the server
        // received.
        Map<String, String> sent = server.received(USER_HOST).stream().filter(r -> r.path.equals("Api/addFeedback")
                && "hana@example.com".equals(r.form.get("email"))).findFirst().get().form;
        assertEquals("2|s1|Knight", sent.get("feedbackType") + "|" + sent.get("server") + "|" + sent.get("roleName"));
        assertTrue(sent.get("picUrls"), sent.get("picUrls").matches("https://[^,]+\\.png"));
    }

    @Test
    public void theFeedbackFormRefusesWhatItChecksAndHoldsFivePictures() throws Exception {
        openUserCenter("iris");
        View form = feedbackForm();
        // Each check stops the submit with its own toast, in order: problem type, content of at
        // least 10 characters ("Too short" has 9), then email format.
        Ui.click(form, "evbenia_view_err_nomal_retry");
        assertEquals("请选择问题类型", Ui.lastToast());
        fillForm(form, "Too short", "iris@example.com");
        Ui.click(form, "evbenia_view_err_nomal_retry");
        assertEquals("问题描述不能少于10个字", Ui.lastToast());
        fillForm(form, "The shop does not open", "iris@example");
        Ui.click(form, "evbenia_view_err_nomal_retry");
        assertEquals("请输入正确的邮箱地址", Ui.lastToast());

        GridView grid = Ui.find(form, "evbenia_feedback_list_pic");
        File first = addPicture(form, "1.png");
        // Picking the same file twice is refused with a toast, and nothing is added.
        addPicture(form, "1.png");
        assertEquals("该图片已选择", Ui.lastToast());
        for (int i = 2; i <= 5; i++) {
            addPicture(form, i + ".png");
        }
        // Five pictures fill the grid with no add cell; deleting one brings the add cell back at
        // position 0.
        assertEquals(5, grid.getCount());
        assertEquals(View.VISIBLE, Ui.find(grid.getChildAt(0), "evbenia_item_feedback_iv_delete").getVisibility());
        Ui.click(grid.getChildAt(0), "evbenia_item_feedback_iv_delete");
        idle();
        assertEquals(View.VISIBLE, Ui.find(grid.getChildAt(0), "evbenia_item_feedback_iv_add").getVisibility());

        // With the first picture's file gone from disk, the upload fails and shows a toast, and
        // addFeedback is never posted.
        first.delete();
        fillForm(form, "The shop does not open", "iris@example.com");
        Ui.click(form, "evbenia_view_err_nomal_retry");
        TestServer.await(() -> "图片上传失败".equals(Ui.lastToast()));
        assertFalse(server.received(USER_HOST).stream().anyMatch(r -> r.path.equals("Api/addFeedback")
                && r.form.get("email").startsWith("iris")));

        // With no service URL configured, the form's service icon loads a built-in page.
        assertEquals("https://support.example/chat?_type=wpa&qidian=true", loadedUrl(open("evbenia_feedback_img_service")));
    }

    @Test
    public void theFeedbackListPagesFiltersSortsRetriesAndTakesReplies() throws Exception {
        openUserCenter("ivan");
        String first = null;
        // Sixteen feedbacks are added through the API, only the first with a picture, and the
        // server's reply goes to that first id.
        for (int i = 1; i <= 16; i++) {
            String id = (String) ApiClient.addFeedback(new TypeToken<ResultWrapper<String>>() {
            }.getType(), "1", "Problem number " + i, i == 1 ? "https://img.example/1.png" : "", "s1", "Knight", "ivan@example.com").getData();
            first = first == null ? id : first;
        }
        server.reply(first, "Fixed");
        open("evbenia_account_tv_account_main_server");
        // Opening the list with the network down shows the error state, child 2 of the refresh
        // layout. Tapping it retries once the network is back.
        network(false);
        View list = open("evbenia_tv_faq_home_record");
        ViewGroup states = Ui.find(list, "evbenia_feedbacklist_refresh");
        TestServer.await(() -> states.getChildAt(2).getVisibility() == View.VISIBLE);
        network(true);
        states.getChildAt(2).performClick();
        ListView rows = Ui.find(list, "evbenia_feedbacklist_list");
        // A page holds 15 rows, newest first, so scrolling to row 14 loads the 16th.
        TestServer.await(() -> rows.getCount() == 15);
        assertEquals("Problem number 16", text(rows.getChildAt(0), "evbenia_feedbacklist_item_tv_quesition"));
        rows.setSelection(14);
        TestServer.await(() -> rows.getCount() == 16);

        Ui.click(list, "evbenia_feedbacklist_cb_time");
        Ui.click(popup(), "evbenia_record_type_aes");
        Ui.click(list, "evbenia_feedbacklist_cb_type");
        Ui.click(popup(), "evbenia_record_type_unanswered");
        // Ascending time plus unanswered leaves 15 rows starting at Problem number 2, because
        // number 1 has a reply.
        TestServer.await(() -> rows.getCount() == 15 && ((RecordInfo) rows.getItemAtPosition(0)).getFeedback_content().equals("Problem number 2"));
        Ui.click(list, "evbenia_feedbacklist_cb_type");
        Ui.click(popup(), "evbenia_record_type_replied");
        TestServer.await(() -> rows.getCount() == 1);
        // The answer line joins the speaker and the text with a full-width colon.
        assertEquals("service：Fixed", text(row(rows, 0), "evbenia_feedbacklist_item_tv_answer_1"));

        View decor = uc.getWindow().getDecorView();
        Ui.click(rows.getChildAt(0), "evbenia_feedbacklist_item_tv_reply");
        Ui.type(decor, "evbenia_user_layout_et_msg_detail_input", "Thanks, it works");
        // Sending with the network down hides the input while the request runs, then shows it
        // again with a toast on failure. The retry with the network up adds the player's reply
        // under the row.
        network(false);
        Ui.click(decor, "evbenia_user_layout_tv_msg_detail_send");
        assertEquals(View.GONE, Ui.find(decor, "evbenia_user_layout_input").getVisibility());
        TestServer.await(() -> Ui.find(decor, "evbenia_user_layout_input").getVisibility() == View.VISIBLE);
        network(true);
        assertEquals("加载失败，请重试", Ui.lastToast());
        Ui.click(decor, "evbenia_user_layout_tv_msg_detail_send");
        TestServer.await(() -> Ui.find(rows.getChildAt(0), "evbenia_feedbacklist_item_tv_answer_2").getVisibility() == View.VISIBLE);
        assertEquals("我：Thanks, it works", text(rows.getChildAt(0), "evbenia_feedbacklist_item_tv_answer_2"));

        // The detail page shows the question, both answers under the player's name, and the one
        // picture.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        idle();
        View detail = page();
        LinearLayout answers = Ui.find(detail, "evbenia_uc_llay_answers");
        TestServer.await(() -> answers.getChildCount() == 2);
        assertEquals("Problem number 1", text(detail, "evbenia_uc_tv_content"));
        assertEquals("ivan：Thanks, it works", ((TextView) answers.getChildAt(1)).getText().toString());
        assertEquals(1, ((GridView) Ui.find(detail, "evbenia_uc_grid_pics")).getCount());

        // Each back gets 500 ms of looper time before the next tap. The second back lands on the
        // FAQ home, whose record item must be found.
        Ui.click(detail, "evbenia_uc_iv_back");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Ui.click(page(), "evbenia_feedbacklist_img_back");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Ui.find(page(), "evbenia_tv_faq_home_record");
    }

    @Test
    public void aFilterThatLeavesNoRowsEmptiesTheListAndDropsTheChosenRow() throws Exception {
        openUserCenter("olga");
        for (int i = 1; i <= 2; i++) {
            ApiClient.addFeedback(new TypeToken<ResultWrapper<String>>() {
            }.getType(), "1", "Lost item number " + i, "", "s1", "Knight", "olga@example.com");
        }
        open("evbenia_account_tv_account_main_server");
        View list = open("evbenia_tv_faq_home_record");
        ListView rows = Ui.find(list, "evbenia_feedbacklist_list");
        TestServer.await(() -> rows.getCount() == 2);
        View input = Ui.find(uc.getWindow().getDecorView(), "evbenia_user_layout_input");
        // Choosing row 1 for a reply opens the input box.
        Ui.click(row(rows, 1), "evbenia_feedbacklist_item_tv_reply");
        assertEquals(View.VISIBLE, input.getVisibility());
        Ui.click(list, "evbenia_feedbacklist_cb_type");
        Ui.click(popup(), "evbenia_record_type_replied");
        ViewGroup states = Ui.find(list, "evbenia_feedbacklist_refresh");
        // Neither row has a reply, so the replied filter leaves none and the empty state, child 1,
        // shows.
        TestServer.await(() -> states.getChildAt(1).getVisibility() == View.VISIBLE);
        assertEquals(0, rows.getCount());
        // The chosen row is gone, so the reply box closes until a row is chosen again.
        assertEquals(View.GONE, input.getVisibility());
    }

    @Test
    public void aGiftGotFromTheGiftTabShowsInMyGifts() throws Exception {
        // The added gift is the last row, and it is scrolled into view before its name is read.
        server.addGift("Dragon pack", "A dragon egg");
        openUserCenter("jane");
        Ui.click(uc.getWindow().getDecorView(), "evbenia_user_layout_tab_gift");
        idle();
        ListView gifts = Ui.find(page(), "evbenia_uc_list");
        TestServer.await(() -> gifts.getCount() > 0);
        int last = gifts.getCount() - 1;
        View gift = row(gifts, last);
        assertEquals("Dragon pack", text(gift, "evbenia_itemgift_iv_gift_main_info_name"));
        // Tapping the row claims the gift, and the success toast carries the key after a
        // full-width colon.
        gifts.performItemClick(gift, last, last);
        TestServer.await(() -> Ui.lastToast() != null && Ui.lastToast().startsWith("领取成功"));
        String key = Ui.lastToast().substring(Ui.lastToast().indexOf('：') + 1);

        // The action text opens My gifts, which must list the claimed gift with that key. Copy
        // puts the key on the clipboard.
        ListView mine = Ui.find(open("evbenia_uc_tv_action"), "evbenia_uc_list");
        TestServer.await(() -> mine.getCount() == 1);
        assertEquals("Dragon pack|" + key, text(mine.getChildAt(0), "evbenia_itemgiftmy_tv_gift_main_my_name") + "|"
                + text(mine.getChildAt(0), "evbenia_itemgiftmy_tv_gift_main_my_code"));
        Ui.click(mine.getChildAt(0), "evbenia_itemgiftmy_tv_gift_main_my_copy");
        assertEquals(key, ((ClipboardManager) uc.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("礼包码已复制", Ui.lastToast());
    }

    private boolean isRead(View row) {
        // A row counts as read when its body background was created from the read drawable, whose
        // id is looked up by name at runtime.
        View body = Ui.find(row, "evbenia_itemmsg_rlay_account_main_message_adapter_body");
        return shadowOf(body.getBackground()).getCreatedFromResId()
                == uc.getResources().getIdentifier("evbenia_ic_message_main_message_read_yes", "drawable", uc.getPackageName());
    }

    @Test
    public void messagesShowTheirReadStateAndAreReadOneByOneOrAll() throws Exception {
        server.addMessage("Maintenance tonight");
        server.addMessage("New season starts");
        openUserCenter("karl");
        View decor = uc.getWindow().getDecorView();
        Ui.click(decor, "evbenia_user_layout_tab_msg");
        idle();
        ListView messages = Ui.find(page(), "evbenia_uc_list");
        TestServer.await(() -> messages.getCount() >= 2);
        // The two added messages are the last two rows, and both start unread.
        int first = messages.getCount() - 2;
        assertFalse(isRead(row(messages, first)) || isRead(row(messages, first + 1)));
        messages.performItemClick(row(messages, first), first, first);
        idle();
        TestServer.await(() -> text(page(), "evbenia_uc_tv_content").equals("Maintenance tonight"));

        Ui.click(page(), "evbenia_uc_iv_back");
        // The item object is kept so that the wait below can tell when switching tabs has reloaded
        // the list with new items.
        Object shown = messages.getItemAtPosition(first);
        Ui.click(decor, "evbenia_user_layout_tab_gift");
        idle();
        Ui.click(decor, "evbenia_user_layout_tab_msg");
        TestServer.await(() -> messages.getItemAtPosition(first) != shown);
        // Only the opened message turned read. The action then marks the rest read and hides the
        // unread dot.
        assertTrue(isRead(row(messages, first)));
        assertFalse(isRead(row(messages, first + 1)));
        Ui.click(page(), "evbenia_uc_tv_action");
        TestServer.await(() -> isRead(row(messages, first + 1)));
        assertEquals(View.GONE, Ui.find(decor, "evbenia_user_img_point_msg").getVisibility());
    }
}
