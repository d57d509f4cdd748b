/*
 * Drives the user center's account tab through its real views. Each test logs out any earlier user
 * and resets the server's visibility flags and app URL. open then starts the game, signs a fresh
 * user in, launches the user center the way the SDK does, and builds that activity from the intent
 * it started. Taps go through tap, which idles the main looper around each click so page switches
 * and posted work finish. Results are read from view text, toasts, started intents and
 * UserSession. Expected texts come from the SDK's own string resources through res, so assertions
 * hold whatever those strings say.
 */
package com.evbenia.layout.account2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbenia.layout.TestServer;
import com.evbenia.layout.TestServer.Result;
import com.evbenia.layout.Ui;
import com.evbenia.layout.account.LoginController;
import com.evbenia.layout.account.UserCenterLoader;
import com.evbenia.layout.activity.UserCenter$TransPluginActivity;
import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.constant.UrlConfig;
import com.evbenia.layout.data.KeyStore;
import com.evbenia.layout.main.HXGame;
import com.evbenia.layout.manager.ActivityLauncher;
import com.evbenia.layout.session.UserSession;
import com.evbenia.stub.PlatformServer;
import com.pudding.resloader.ReflectResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account tab of the user center and its pages, as a signed-in player uses them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {
    private PlatformServer server;
    private Activity game;
    /**
     * Built anew in open for every test. root is its window's decor view and is the root of all
     * lookups.
     */
    private UserCenter$TransPluginActivity uc;
    private View root;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        // Ends any session left by the previous test before a new user signs in.
        HXGame.logoutAccount();
        // The shared server keeps these settings across tests, so they are reset here. A test that
        // wants other values sets them before open, as homeShowsThePlayerAsTheServerHoldsIt does.
        server.set("coinVisibility", "1");
        server.set("voucherVisibility", "1");
        server.set("appUrl", "");
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the game, signs user in and opens the user center as the float button does. */
    private void open(String user) throws Exception {
        TestServer.startGame(game, null);
        TestServer.signIn(user);
        ActivityLauncher.launch(game, null);
        // Under Robolectric, launch only records the started intent. Building the activity from
        // that intent runs the user center with the extras the SDK put in it.
        uc = Robolectric.buildActivity(UserCenter$TransPluginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        root = uc.getWindow().getDecorView();
        // The home page loads in the background; its account text showing the user marks it done.
        TestServer.await(() -> text("evbenia_account_tv_account_main_id").equals(user));
    }

    private String text(String id) {
        return ((TextView) Ui.find(root, id)).getText().toString();
    }

    private String res(String name) {
        // ReflectResource resolves the string by name in the user center's resources.
        return ReflectResource.getInstance(uc).getString(name);
    }

    /** Taps a view once the last page switch (400 ms) is over, and lets posted clicks run. */
    private void tap(String id) {
        // idleFor advances the paused looper's clock, so delayed posts falling due within 500 ms
        // run. That covers the 400 ms page switch before the click and whatever the click posts
        // after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Ui.click(root, id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void toast(String expected) throws Exception {
        // Toasts that follow a server request arrive later, so this waits for the text instead of
        // reading it once.
        TestServer.await(() -> expected.equals(Ui.lastToast()));
    }

    private View row(int position) throws Exception {
        ListView list = Ui.find(root, "evbenia_uc_list");
        // Waits until the adapter exists and holds more than position items. The row is then built
        // with no view to reuse.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void homeShowsThePlayerAsTheServerHoldsIt() throws Exception {
        // Turned off before open, while voucherVisibility stays "1" from setUp. So below, the
        // main_cz view is gone and main_djq is visible.
        server.set("coinVisibility", "0");
        open("uc_hana");
        assertEquals("uc_hana", text("evbenia_account_tv_account_main_nickname"));
        // A new user's balance reads as the coin label followed by "0.0".
        assertEquals(res("hxgame_java_fragment_account_home_coin") + "0.0", text("evbenia_account_tv_account_main_nb"));
        assertEquals(res("hxgame_java_fragment_account_home_renzheng_no"), text("evbenia_account_tv_account_main_verify"));
        assertEquals(View.GONE, Ui.find(root, "evbenia_account_tv_account_main_cz").getVisibility());
        assertEquals(View.VISIBLE, Ui.find(root, "evbenia_account_tv_account_main_djq").getVisibility());
        // appUrl is "" from setUp, so tapping the app entry only shows the toast.
        tap("evbenia_account_tv_account_main_app");
        assertEquals(res("hxgame_java_fragment_account_home_other_no"), Ui.lastToast());

        // Switching tabs reloads the home page from the server.
        server.giveBalance("uc_hana", 25, 0);
        server.set("appUrl", "https://play.example/hana-game");
        // Switching to the gift tab and back makes the home page fetch again.
        tap("evbenia_user_layout_tab_gift");
        tap("evbenia_user_layout_tab_account");
        TestServer.await(() -> text("evbenia_account_tv_account_main_nb").endsWith("25.0"));
        tap("evbenia_account_tv_account_main_app");
        assertEquals(Uri.parse("https://play.example/hana-game"), shadowOf(uc).getNextStartedActivity().getData());

        // The login switch is the setting HXGame.login reads.
        tap("evbenia_account_sw_account_main_loginswitch");
        // The default is true, so this passes only if false was actually stored. The next check
        // uses the opposite default for the same reason.
        assertFalse(KeyStore.getInstance(uc).loadBooleanKey(KeyStore.KEY_LOGIN_SWITCH, true));
        tap("evbenia_account_sw_account_main_loginswitch");
        assertTrue(KeyStore.getInstance(uc).loadBooleanKey(KeyStore.KEY_LOGIN_SWITCH, false));
    }

    @Test
    public void editProfileSavesNicknameBirthdayAndCroppedAvatar() throws Exception {
        open("uc_ivan");
        tap("evbenia_account_iv_account_main_head");
        Ui.type(root, "evbenia_accedit_et_account_main_edit_ninkname", "Ivan");
        tap("evbenia_accedit_tv_account_main_edit_birthday");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month: 4 becomes 5 in the stored "1990-5-12".
        picker.updateDate(1990, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        tap("evbenia_accedit_iv_account_main_edit_head");
        // Item 1 of the avatar chooser starts ACTION_PICK; item 0 starts the camera.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadowOf(uc).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image's content Uri is returned, after which the SDK starts the crop step
        // read by crop.
        shadowOf(uc).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        crop();
        tap("evbenia_accedit_tv_account_main_edit_commit");
        TestServer.await(() -> text("evbenia_account_tv_account_main_nickname").equals("Ivan"));
        assertEquals(res("evbenia_java_fragment_edit_user_success"), Ui.lastToast());
        assertEquals("1990-5-12", UserSession.getUserInfo().getBirthday());
        String avatar = UserSession.getUserInfo().getAvatarPicture();
        // The upload's result replaces the avatar with a URL on the user host.
        assertTrue(avatar, avatar.startsWith("https://user.platform-one.example/img/"));
        // The home page's head image keeps the avatar URL as its tag.
        assertEquals(avatar, Ui.find(root, "evbenia_account_iv_account_main_head").getTag());
    }

    /** Plays the crop app: writes the cropped picture where the SDK asked, then returns. */
    private void crop() throws Exception {
        Intent crop = shadowOf(uc).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // EXTRA_OUTPUT holds the Uri where the SDK expects the cropped picture.
        Uri uri = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A FileProvider Uri content://AUTHORITY/cache/PATH names a file in the cache dir.
        File file = uri.getScheme().equals("file") ? new File(uri.getPath()) : new File(uc.getCacheDir(), uri.getPath().substring(7));
        // substring(7) drops "/cache/", which is 7 characters, so a path "/cache/a.png" becomes
        // the file a.png in the cache dir.
        try (OutputStream out = new FileOutputStream(file)) {
            // A 200×200 PNG gives the upload real image data.
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data; the picture exists only in the file written above.
        shadowOf(uc).receiveResult(crop, Activity.RESULT_OK, null);
    }

    @Test
    public void editProfileRefusesAnEmptyNicknameOrBirthdayAndCropsACameraPhoto() throws Exception {
        open("uc_jack");
        tap("evbenia_account_tv_account_main_nickname");
        tap("evbenia_account_iv_account_main_more");
        TextView nick = Ui.find(root, "evbenia_accedit_et_account_main_edit_ninkname");
        // An empty nickname is refused with its own toast before anything is sent.
        tap("evbenia_accedit_tv_account_main_edit_commit");
        assertEquals(res("evbenia_java_fragment_edit_user_nick"), Ui.lastToast());
        // Width 20 at most: ASCII counts 1, other characters 2; a longer edit is refused whole.
        nick.getEditableText().append("Jack一二三四五六七八九");
        // "Jack" counts 4 and nine CJK characters count 18, giving 22, which is over 20. The whole
        // edit is refused and the field stays "".
        assertEquals("", nick.getText().toString());
        nick.getEditableText().append("Jack一二三四五六七八");
        // With eight CJK characters the width is 4 + 16 = 20, which is allowed.
        assertEquals("Jack一二三四五六七八", nick.getText().toString());
        // Select all and type over it: the replaced text no longer counts.
        nick.getEditableText().replace(0, nick.length(), "Jane");
        assertEquals("Jane", nick.getText().toString());
        // The nickname is accepted but the birthday is still unset, so the birthday toast shows.
        tap("evbenia_accedit_tv_account_main_edit_commit");
        assertEquals(res("evbenia_java_fragment_edit_user_birthday"), Ui.lastToast());

        tap("evbenia_accedit_iv_account_main_edit_head");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = shadowOf(uc).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera returns no data; the photo is expected at the location the SDK gave, and crop
        // follows.
        shadowOf(uc).receiveResult(camera, Activity.RESULT_OK, null);
        crop();
        Ui.type(root, "evbenia_accedit_et_account_main_edit_ninkname", "Jack");
        tap("evbenia_accedit_tv_account_main_edit_birthday");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the picker without changing it stores its default date, asserted below as
        // "1960-1-1".
        tap("evbenia_accedit_tv_account_main_edit_commit");
        TestServer.await(() -> UserSession.getUserInfo().getAvatarPicture().startsWith("https://"));
        assertEquals("1960-1-1", UserSession.getUserInfo().getBirthday());
    }

    @Test
    public void realNameVerification() throws Exception {
        open("uc_kate");
        tap("evbenia_account_tv_account_main_verify");
        tap("evbenia_verify_tv_account_main_verify_commit");
        // An empty name is refused first, and then an empty id number.
        assertEquals(res("evbenia_java_fragment_verify_name"), Ui.lastToast());
        Ui.type(root, "evbenia_verify_et_account_main_verify_name", "王小红");
        tap("evbenia_verify_tv_account_main_verify_commit");
        assertEquals(res("evbenia_java_fragment_verify_idcard"), Ui.lastToast());
        Ui.type(root, "evbenia_verify_et_account_main_verify_num", "110101199003074321");
        tap("evbenia_verify_tv_account_main_verify_commit");
        // The verify label switches to the verified text once the server accepts.
        TestServer.await(() -> text("evbenia_account_tv_account_main_verify").equals(res("hxgame_java_fragment_account_home_renzheng")));
        assertEquals(res("evbenia_java_fragment_verify_success"), Ui.lastToast());

        tap("evbenia_account_tv_account_main_verify");
        // Reopened, the id number shows only its first 6 and last 4 digits, with a fixed string
        // between them.
        assertEquals("110101(๑˙ー˙๑)4321", text("evbenia_verify_et_account_main_verify_num"));
        assertEquals("王小红", UserSession.getUserInfo().getVerifiedData().getRealName());
    }

    @Test
    public void bindAndUnbindAnEmailWithItsCode() throws Exception {
        open("uc_leo");
        tap("evbenia_account_tv_account_main_bind");
        tap("evbenia_acbind_tv_account_main_bind_commit");
        // With no email entered, the commit is refused with the email check toast.
        assertEquals(res("evbenia_java_check_email_fail"), Ui.lastToast());
        // Resetting lets the next lastToast report only a new toast, since the expected text
        // repeats.
        ShadowToast.reset();
        // An address without a dot in its domain fails the same check when a code is requested.
        Ui.type(root, "evbenia_acbind_et_account_main_bind_email", "leo@example");
        tap("evbenia_acbind_thxgameos_user_tv_account_main_bind_getcode");
        assertEquals(res("evbenia_java_check_email_fail"), Ui.lastToast());
        Ui.type(root, "evbenia_acbind_et_account_main_bind_email", "leo@example.com");
        tap("evbenia_acbind_thxgameos_user_tv_account_main_bind_getcode");
        toast(res("evbenia_java_hint_sendcode_success"));
        tap("evbenia_acbind_tv_account_main_bind_commit");
        // A commit with no code is refused locally.
        assertEquals(res("evbenia_java_hint_code_error"), Ui.lastToast());
        // Picks a six-digit code that is sure to differ from the one issued, so the server answers
        // with its own "wrong code" message.
        Ui.type(root, "evbenia_acbind_et_account_main_bind_code", "000000".equals(server.lastCode("leo@example.com")) ? "111111" : "000000");
        tap("evbenia_acbind_tv_account_main_bind_commit");
        toast("wrong code");
        Ui.type(root, "evbenia_acbind_et_account_main_bind_code", server.lastCode("leo@example.com"));
        tap("evbenia_acbind_tv_account_main_bind_commit");
        // The bind takes effect once the session user's email matches.
        TestServer.await(() -> "leo@example.com".equals(UserSession.getUserInfo().getBindEmail()));
        assertEquals(res("evbenia_java_fragment_bind_success"), Ui.lastToast());

        tap("evbenia_account_tv_account_main_bind");
        // With an email bound, the same page reopens as a change page and the email field is
        // disabled.
        assertEquals(res("evbenia_java_fragment_bind_change"), text("evbenia_acbind_tv_account_main_bind_title"));
        assertFalse(Ui.find(root, "evbenia_acbind_et_account_main_bind_email").isEnabled());
        // Without this reset, the earlier identical send-code toast would satisfy the wait at
        // once.
        ShadowToast.reset();
        tap("evbenia_acbind_thxgameos_user_tv_account_main_bind_getcode");
        toast(res("evbenia_java_hint_sendcode_success"));
        Ui.type(root, "evbenia_acbind_et_account_main_bind_code", server.lastCode("leo@example.com"));
        tap("evbenia_acbind_tv_account_main_bind_commit");
        // The same code flow on the change page unbinds, leaving bindEmail as "".
        TestServer.await(() -> "".equals(UserSession.getUserInfo().getBindEmail()));
        assertEquals(res("evbenia_java_fragment_unbind_success"), Ui.lastToast());
        assertEquals(res("evbenia_java_fragment_bind"), text("evbenia_acbind_tv_account_main_bind_title"));
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() throws Exception {
        open("uc_mia");
        tap("evbenia_account_tv_account_main_pasd");
        tap("evbenia_uc_tv_commit");
        // An empty old password is refused first.
        assertEquals(res("evbenia_uc_password_old_hint"), Ui.lastToast());
        Ui.type(root, "evbenia_uc_et_old_password", "secret1");
        Ui.type(root, "evbenia_uc_et_new_password", "abc");
        tap("evbenia_uc_tv_commit");
        // A new password of "abc" fails the local password check.
        assertEquals(res("evbenia_java_check_passwd"), Ui.lastToast());
        Ui.type(root, "evbenia_uc_et_new_password", "newpass7");
        Ui.type(root, "evbenia_uc_et_confirm_password", "newpass8");
        tap("evbenia_uc_tv_commit");
        // A confirmation that differs from the new password is refused before any request is sent.
        assertEquals(res("evbenia_uc_password_mismatch"), Ui.lastToast());
        Ui.type(root, "evbenia_uc_et_confirm_password", "newpass7");
        Ui.type(root, "evbenia_uc_et_old_password", "wrong12");
        tap("evbenia_uc_tv_commit");
        // Only a wrong old password reaches the server, whose "wrong password" message is shown.
        toast("wrong password");
        Ui.type(root, "evbenia_uc_et_old_password", "secret1");
        tap("evbenia_uc_tv_commit");
        toast(res("evbenia_uc_password_success"));

        Result login = new Result();
        // The new password is then checked by a real login from the game activity.
        new LoginController(game).loginByPhone("uc_mia", "newpass7", null, login);
        assertEquals(1, (int) login.await().code);
    }

    @Test
    public void rechargePageOpensWithThePlayersName() throws Exception {
        open("uc_nora");
        tap("evbenia_account_tv_account_main_cz");
        WebView web = Ui.find(root, "evbenia_cz_wb_account_main_cz_web");
        // The web page loads mobileUrl with the player's name as the username query.
        assertEquals(UrlConfig.mobileUrl + "?username=uc_nora", shadowOf(web).getLastLoadedUrl());
        // The page hands a URL with a non-http scheme to the system as an activity to start, with
        // that URL as its data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=7");
        assertEquals(Uri.parse("weixin://wap/pay?prepayid=7"), shadowOf(uc).getNextStartedActivity().getData());
    }

    @Test
    public void rechargePageRefusesBadCertificatesAndOpensAppLinksWithoutSelector() throws Exception {
        open("uc_sven");
        tap("evbenia_account_tv_account_main_cz");
        WebView web = Ui.find(root, "evbenia_cz_wb_account_main_cz_web");
        // The handler ends up told to cancel, so the certificate error is refused.
        assertEquals("cancel", Ui.sslError(web));
        // The started intent's data is rebuilt from the intent: URL with its scheme, and no
        // selector is passed on.
        assertEquals("alipays://platformapi/startapp?appId=20000067 null", Ui.appLink(web));
    }

    @Test
    public void myVouchersListTheServersVouchers() throws Exception {
        open("uc_omar");
        // Added after open; the voucher page loads the list when tapped.
        server.addVoucher("uc_omar", "5 off 30", 5, 30, 7);
        tap("evbenia_account_tv_account_main_djq");
        View voucher = row(0);
        assertEquals("5 off 30", ((TextView) Ui.find(voucher, "evbenia_itemvoucher_tv_vou_name")).getText().toString());
    }

    @Test
    public void myGiftsCopyTheCodeToTheClipboard() throws Exception {
        open("uc_pia");
        // A gift has to be claimed through getGift before it appears under the user's gifts with a
        // code.
        int gift = server.addGift("Starter pack", "100 gold");
        Result got = new Result();
        new UserCenterLoader(uc).getGift(String.valueOf(gift), got);
        got.await();
        tap("evbenia_account_tv_account_main_gift");
        View row = row(0);
        String code = ((TextView) Ui.find(row, "evbenia_itemgiftmy_tv_gift_main_my_code")).getText().toString();
        assertFalse(code.isEmpty());
        Ui.click(row, "evbenia_itemgiftmy_tv_gift_main_my_copy");
        ClipboardManager clipboard = (ClipboardManager) uc.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts exactly the shown code on the clipboard.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void rechargeRecordsListThePaidOrders() throws Exception {
        open("uc_quin");
        server.giveBalance("uc_quin", 30, 0);
        // The order is built directly through ApiClient and paid from the 30 just given. A state
        // of "0" is required, and errcMsg is the failure message.
        ResultWrapper<?> paid = ApiClient.buildOrder(ResultWrapper.class, "12", "cp-1", "s1", "Server One", "Knight", "r1", "",
                "Gems", "3", "sign", "YLSDK", "false", "0", "", "");
        assertEquals(paid.getErrcMsg(), "0", paid.getState());
        tap("evbenia_account_tv_account_main_czjl");
        View record = row(0);
        // The paid 12 shows as "-12.0" in the first record.
        assertEquals("-12.0", ((TextView) Ui.find(record, "evbenia_itemrecord_tv_order_amount")).getText().toString());
    }

    @Test
    public void logoutFromTheAccountTab() throws Exception {
        open("uc_rosa");
        final boolean[] loggedOut = {false};
        HXGame.registerLogoutCallBack(() -> loggedOut[0] = true);
        tap("evbenia_account_tv_account_main_logout");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the logout work the confirmation posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loggedOut[0]);
        assertNull(UserSession.getUserInfo());
        assertFalse(HXGame.isLogin());
        // Logging out also finishes the user center.
        assertTrue(uc.isFinishing());
    }
}
