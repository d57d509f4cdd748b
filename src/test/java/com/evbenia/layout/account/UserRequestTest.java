/*
 * Covers requests made for the signed-in user: user info and the PointManager and
 * OfflineRewardManager state it sets, token refresh and OAuth login, role reporting to two hosts,
 * and feedback with replies. The server is prepared through its helpers (giveBalance, addGift,
 * addMessage, set, expireAccessToken, reply). Outgoing requests are checked through
 * server.received, which returns what one host received. Every test signs in a user of its own
 * after startGame.
 */
package com.evbenia.layout.account;

import android.app.Activity;

import com.evbenia.layout.TestServer;
import com.evbenia.layout.TestServer.Result;
import com.evbenia.layout.bean.PictrueInfo;
import com.evbenia.layout.bean.RecordInfo;
import com.evbenia.layout.bean.RecordInfoList;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.main.HXGame;
import com.evbenia.layout.manager.OfflineRewardManager;
import com.evbenia.layout.manager.PointManager;
import com.evbenia.layout.session.UserSession;
import com.evbenia.stub.PlatformServer;
import com.evbenia.stub.PlatformServer.Received;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The signed-in user's requests: user info and its badges, tokens, the role report, feedback. */
@RunWith(RobolectricTestRunner.class)
public class UserRequestTest {
    /**
     * Host names used as keys for server.received.
     */
    private static final String USER = "user.platform-one.example";
    private static final String CHANNEL = "aggregate.platform-one.example";
    private PlatformServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestServer.startGame(activity, null);
    }

    private UserInfo fetchUserInfo() throws Exception {
        Result result = new Result();
        new UserInfoLoader(activity).fetchUserInfo(result);
        return (UserInfo) result.await().data;
    }

    @Test
    public void userInfoSetsTheBadgesAndTheOfflineReward() throws Exception {
        TestServer.signIn("carl");
        server.giveBalance("carl", 12, 3);
        server.addGift("Starter pack", "100 gold");
        server.addMessage("Welcome");
        // Set only for this fetch and cleared after it, so user info fetched later carries no
        // reward URL.
        server.set("offlineRewardUrl", "https://reward.example/carl");
        UserInfo info = fetchUserInfo();
        server.set("offlineRewardUrl", "");
        assertEquals(12.0, info.getPTB().getPTBNum(), 0);
        // With a balance, a gift and a message on the server, all three PointManager flags are on
        // after the fetch.
        assertTrue(PointManager.getInstance().isFirstVisible() && PointManager.getInstance().isSecondVisible()
                && PointManager.getInstance().isThirdVisible());
        assertTrue(OfflineRewardManager.getInstance().hasOfflineRewardUrl());
        // The second fetch reports hasActivity "0" and turns the second flag off, so the flags
        // follow each response rather than staying set.
        assertEquals("0", fetchUserInfo().getHasActivity());
        assertTrue(!PointManager.getInstance().isSecondVisible());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedTheTokensLogInAndAnInvalidTokenLogsOut() throws Exception {
        String oldAccess = TestServer.signIn("dora").getAccessToken();
        server.expireAccessToken("dora");
        // The fetch must still return the user after refreshing the expired token.
        assertEquals("dora", fetchUserInfo().getUserName());
        assertNotEquals(oldAccess, UserSession.getUserInfo().getAccessToken());
        // Counts Api/refreshToken requests among everything the user host has received; exactly
        // one is expected.
        assertEquals(1, server.received(USER).stream().filter(r -> r.path.equals("Api/refreshToken")).count());
        Result oauth = new Result();
        UserInfo dora = UserSession.getUserInfo();
        new LoginTask(activity).loginByOAuth(dora.getAccessToken(), dora.getRefreshToken(), "dora", oauth);
        assertEquals(1, (int) oauth.await().code);

        // A one-element array so the lambda can set it.
        final boolean[] loggedOut = {false};
        HXGame.registerLogoutCallBack(() -> loggedOut[0] = true);
        // With an unknown token, the fetch ends in a logout: the logout callback runs, the session
        // user is cleared and the fetch's own callback is never called, so code stays null.
        UserSession.getUserInfo().setToken("unknown");
        Result result = new Result();
        new UserInfoLoader(activity).fetchUserInfo(result);
        TestServer.await(() -> loggedOut[0]);
        assertNull(UserSession.getUserInfo());
        assertNull(result.code);
    }

    @Test
    public void theRoleIsReportedToThePlatformAndTheChannel() throws Exception {
        TestServer.signIn("emil");
        Result login = new Result();
        new LoginController(activity).loginByPhone("emil", "secret1", null, login);
        assertEquals(1, (int) login.await().code);

        HXGame.submitUserGameRole(activity, "r1", "Knight", "12", "s1", "Server One", "30");
        // The two reports are sent in the background, so this waits until both hosts have received
        // theirs.
        TestServer.await(() -> last(USER, "Api/insetGameinfo") != null && last(CHANNEL, "Api/getRole") != null);
        Map<String, String> role = last(USER, "Api/insetGameinfo").form;
        // The role fields arrive as form parameters of Api/insetGameinfo.
        assertEquals("emil/Knight/12/Server One/30", role.get("userName") + "/" + role.get("roleName") + "/"
                + role.get("roleLevel") + "/" + role.get("serverName") + "/" + role.get("moneyNum"));
        // The channel host receives the suffixed name rather than the plain account name.
        assertEquals("emil@platform-one", last(CHANNEL, "Api/getRole").form.get("userName"));
    }

    /**
     * Scans every request the host received and keeps the last match, so the newest report wins.
     * Returns null when none matches.
     */
    private Received last(String host, String path) {
        Received found = null;
        for (Received r : server.received(host)) {
            found = r.path.equals(path) ? r : found;
        }
        return found;
    }

    @Test
    public void feedbackAddedIsListedWithItsReplies() throws Exception {
        TestServer.signIn("fay");
        for (String content : Arrays.asList("The shop does not open", "Lost my items yesterday")) {
            Result added = new Result();
            new FeedbackRequest(activity).submit("2", content, new ArrayList<>(Arrays.asList(new PictrueInfo("/p.png",
                    "https://img.example/1.png"))), "s1", "Knight", "fay@example.com", added);
            assertEquals(1, (int) added.await().code);
        }
        // Fetches page "1" of size "15". Type "0" returns both entries, and with order "1" the one
        // submitted last comes first.
        RecordInfoList all = list("0", "1");
        assertEquals("2", all.getTotal());
        assertEquals("Lost my items yesterday", all.getList().get(0).getFeedback_content());

        // Index 1 is therefore the feedback submitted first.
        String first = all.getList().get(1).getFeedback_id();
        // The server's reply comes before the user's own reply in the answers list.
        server.reply(first, "Fixed, please retry");
        Result replied = new Result();
        new FaqReplyTask(activity).replyFaq(first, "Thanks, it works", replied);
        assertEquals(1, (int) replied.await().code);
        RecordInfo answered = list("1", "1").getList().get(0);
        assertEquals("Fixed, please retry|Thanks, it works", answered.getFeedback_answers().get(0).getFeedback_answer()
                + "|" + answered.getFeedback_answers().get(1).getFeedback_answer());
        // Type "2" lists the feedback that got no reply.
        assertEquals("Lost my items yesterday", list("2", "1").getList().get(0).getFeedback_content());
    }

    private RecordInfoList list(String type, String order) throws Exception {
        Result result = new Result();
        new RecordListRequest(activity).requestRecordList("1", "15", type, order, result);
        return (RecordInfoList) result.await().data;
    }
}
