package com.evbenia.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stands in for the platform's account and pay backend (UrlConfig's user, voucher, payapi and
 * aggregate hosts), which cannot be had. It runs in memory on the JDK's HTTP server and answers
 * POST /HOST/PATH for the paths the SDK calls, in the envelope
 * {"state":"0","error_code":null,"errcMsg":"","data":...}: state "0" ok, "10" access token
 * expired, "4" token invalid, "1" any other failure, whose errcMsg says why. Every answer is
 * computed from the form sent and the state held: accounts, sessions, codes sent to phones and
 * emails, gifts, messages, feedback, vouchers, balances and orders.
 * User requests carry token (the session) and accessToken (which expires; refreshToken renews it).
 * The public methods below are for tests and the example: what a user reads outside the SDK (a
 * code on the phone), what an operator sets up, and the requests each host received.
 */
public class PlatformServer {

    /** A request as received: the path after the host, and its form fields. */
    public static class Received {
        public final String path;
        public final Map<String, String> form;

        Received(String path, Map<String, String> form) {
            this.path = path;
            this.form = form;
        }
    }

    private static class Fail extends RuntimeException {
        final String state;

        Fail(String state, String message) {
            super(message);
            this.state = state;
        }
    }

    private static class Account {
        final String userName;
        String password;
        boolean usePassword;
        String phone = "";
        String email = "";
        String nikeName;
        String birthday = "";
        String avatar = "";
        String realName;
        String idCard;
        String protocolStatus = "0";
        double ptb;
        double zsb;
        String ptbState = "1";
        String zsbState = "1";
        final List<Map<String, Object>> vouchers = new ArrayList<>();
        final Map<Integer, String> giftKeys = new LinkedHashMap<>();
        final Set<Integer> readMessages = new HashSet<>();
        final List<Map<String, Object>> roles = new ArrayList<>();

        Account(String userName) {
            this.userName = userName;
        }
    }

    private static class Session {
        final Account account;
        String accessToken;
        String refreshToken;
        boolean expired;

        Session(Account account) {
            this.account = account;
        }
    }

    private static class Feedback {
        final int id;
        final Account owner;
        final Map<String, String> form;
        final List<Map<String, Object>> answers = new ArrayList<>();
        boolean answeredByService;

        Feedback(int id, Account owner, Map<String, String> form) {
            this.id = id;
            this.owner = owner;
            this.form = form;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Object NOT_FOUND = new Object();

    private final HttpServer http;
    private final Random random = new Random();
    private int nextId = 1;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Map<String, Account>> aggregateUsers = new HashMap<>();
    private final Map<String, List<Received>> received = new HashMap<>();
    private final Map<String, String> settings = new HashMap<>();
    private final List<Map<String, Object>> areas = new ArrayList<>();
    private final List<Map<String, Object>> payMethods = new ArrayList<>();
    private final Map<Integer, Map<String, Object>> gifts = new LinkedHashMap<>();
    private final Map<Integer, String> messages = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> faqs = new HashMap<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final Set<String> usedPurchaseTokens = new HashSet<>();
    private final List<Map<String, String>> billingErrors = new ArrayList<>();
    private int images;

    public PlatformServer(int port) throws IOException {
        settings.put("verifyLoginPhoneStatus", "0");
        settings.put("clockOffset", "0");
        settings.put("customerServiceForUser", "");
        settings.put("customerServiceUrl", "");
        settings.put("coinVisibility", "1");
        settings.put("voucherVisibility", "1");
        settings.put("topContent", "");
        settings.put("offlineRewardUrl", "");
        settings.put("appUrl", "");
        for (String[] area : new String[][]{{"中国", "China", "86"}, {"香港", "Hong Kong", "852"}, {"台灣", "Taiwan", "886"},
                {"한국", "Korea", "82"}, {"United States", "United States", "1"}}) {
            areas.add(map("cname", area[0], "ename", area[1], "areanum", area[2]));
        }
        // The pay center's methods: 3 platform coin, 1 the H5 pay page, 17 the WeChat page, 18 the
        // card page (2% fee), 19 Google Play.
        payMethods.add(map("id", 3, "payname", "Platform coin", "paybank", "YLSDK", "payfee", "0", "payimg", ""));
        payMethods.add(map("id", 1, "payname", "Online pay", "paybank", "H5PAY", "payfee", "0", "payimg", ""));
        payMethods.add(map("id", 17, "payname", "WeChat", "paybank", "WXGF", "payfee", "0", "payimg", ""));
        payMethods.add(map("id", 18, "payname", "Card", "paybank", "CARD", "payfee", "0.02", "payimg", ""));
        payMethods.add(map("id", 19, "payname", "Google Play", "paybank", "GOOGLE", "payfee", "0", "payimg", ""));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- for tests and the example ----

    /** The last code sent to this phone or email and not yet used, as its owner would read it. */
    public synchronized String lastCode(String phoneOrEmail) {
        return codes.get(phoneOrEmail);
    }

    /** The requests this host (e.g. user.platform-one.example) received, oldest first. */
    public synchronized List<Received> received(String host) {
        return new ArrayList<>(received.computeIfAbsent(host, h -> new ArrayList<>()));
    }

    /**
     * Server config: verifyLoginPhoneStatus ("1" requires a bound phone), customerServiceForUser,
     * customerServiceUrl (sent with the user info), coinVisibility, voucherVisibility (the pay center
     * offers coin and vouchers only when "1"), compensationTitle and compensationUrl (the terms for
     * methods with a fee), topContent, carousel_name, offlineRewardUrl, appUrl (the game's Android
     * download link), clockOffset (milliseconds the server's clock runs ahead of this machine's;
     * negative when behind).
     */
    public synchronized void set(String setting, String value) {
        settings.put(setting, value);
    }

    public synchronized void giveBalance(String userName, double ptb, double zsb) {
        accounts.get(userName).ptb += ptb;
        accounts.get(userName).zsb += zsb;
    }

    /** Freezes (or thaws) the user's platform coin and gift coin: "0" frozen, "1" usable. */
    public synchronized void setCoinState(String userName, String ptbState, String zsbState) {
        accounts.get(userName).ptbState = ptbState;
        accounts.get(userName).zsbState = zsbState;
    }

    /** Every access token of the user's sessions stops working until refreshed. */
    public synchronized void expireAccessToken(String userName) {
        for (Session session : sessions.values()) {
            session.expired |= session.account.userName.equals(userName);
        }
    }

    public synchronized int addGift(String name, String content) {
        gifts.put(nextId, map("gift_id", String.valueOf(nextId), "gift_name", name, "gift_content", content, "pic", "",
                "gift_etime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30 * 86400000L))));
        return nextId++;
    }

    public synchronized int addMessage(String content) {
        messages.put(nextId, content);
        return nextId++;
    }

    /** A voucher worth amount off orders of at least minimum, valid for days. */
    public synchronized String addVoucher(String userName, String name, double amount, double minimum, int days) {
        long now = System.currentTimeMillis() / 1000;
        String key = "V" + nextId++;
        accounts.get(userName).vouchers.add(map("type_id", "1", "type_name", name, "type_amount", String.valueOf(amount),
                "type_Minimum", String.valueOf(minimum), "type_stime", String.valueOf(now),
                "type_etime", String.valueOf(now + days * 86400L), "using", "0", "voucher_key", key));
        return key;
    }

    /** The user's orders, oldest first: orderId, order, productName, amount, payAmount, payMethod, bank, vouKey, paid. */
    public synchronized List<Map<String, Object>> orders(String userName) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> order : orders) {
            if (order.get("owner").equals(userName)) {
                list.add(new LinkedHashMap<>(order));
            }
        }
        return list;
    }

    public synchronized void addFaq(String queryType, String question, String answer) {
        faqs.computeIfAbsent(queryType, t -> new ArrayList<>()).add(map("faq_lan_question", question, "faq_lan_answer", answer));
    }

    /** Customer service answers a feedback. */
    public synchronized void reply(String feedbackId, String answer) {
        Feedback entry = feedback.get(Integer.parseInt(feedbackId) - 1);
        entry.answers.add(map("feedback_answer", answer, "feedback_answer_admin_id", "1", "feedback_answer_admin_username", "service"));
        entry.answeredByService = true;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/", 3);
        String host = parts.length > 1 ? parts[1] : "";
        String path = parts.length > 2 ? parts[2] : "";
        Map<String, String> form = new HashMap<>();
        for (String pair : read(exchange.getRequestBody()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Object reply;
        synchronized (this) {
            received.computeIfAbsent(host, h -> new ArrayList<>()).add(new Received(path, form));
            try {
                Object data = answer(host.split("\\.")[0] + "/" + path, host, form);
                reply = data == NOT_FOUND ? null : envelope("0", "", data);
            } catch (Fail fail) {
                reply = envelope(fail.state, fail.getMessage(), null);
            } catch (RuntimeException e) {
                reply = envelope("1", "bad request: " + e, null);
            }
        }
        byte[] body = reply == null ? "not found".getBytes("UTF-8") : GSON.toJson(reply).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", reply == null ? "text/plain" : "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object answer(String route, String host, Map<String, String> f) {
        switch (route) {
            case "user/Api/nowTime":
                return map("nowTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                                new Date(System.currentTimeMillis() + Long.parseLong(settings.get("clockOffset")))),
                        "verifyLoginPhoneStatus", Integer.parseInt(settings.get("verifyLoginPhoneStatus")),
                        "customerServiceForUser", settings.get("customerServiceForUser"),
                        "coinVisibility", settings.get("coinVisibility"), "voucherVisibility", settings.get("voucherVisibility"));
            case "user/Api/topProclamation":
                return map("topContent", settings.get("topContent"));
            case "user/Api/getADData":
                return settings.get("carousel_name") == null ? null : map("carousel_name", settings.get("carousel_name"));
            case "user/Api/getAreaCode":
                return areas;
            case "user/Api/sendPhoneCode":
                return sendCode(need(f, "phone"));
            case "user/Api/sendEmailCode":
                auth(f);
                return sendCode(need(f, "email"));
            case "user/Api/reg":
                return register(f);
            case "user/Api/login":
                return login(f);
            case "user/Api/checkToken":
                return checkToken(f);
            case "user/Api/refreshToken":
                return refresh(f);
            case "user/Api/getUserInfo":
                return user(auth(f));
            case "user/Api/updatePasswordByPhone":
                return resetPassword(f);
            case "user/Api/bindingPhone":
                return bindPhone(auth(f).account, f);
            case "user/Api/bindingEmail":
                return bindEmail(auth(f).account, f);
            case "user/Api/Verified":
                return verify(auth(f).account, f);
            case "user/Api/updateUserOther":
                return updateUser(auth(f).account, f);
            case "user/Api/updatePassword":
                return updatePassword(auth(f).account, f);
            case "user/Api/updateUserMain":
                return protocolStatus(auth(f).account, f);
            case "user/Api/getImage":
                auth(f);
                Base64.getDecoder().decode(need(f, "image"));
                return "https://user.platform-one.example/img/" + (++images) + ".png";
            case "user/Api/addFeedback":
                return addFeedback(auth(f).account, f);
            case "user/Api/getFeedbackList":
                return feedbackList(auth(f).account, f);
            case "user/Api/getFeedback":
                return record(feedbackOf(auth(f).account, f));
            case "user/Api/answerFeedback":
                return answerFeedback(auth(f).account, f);
            case "user/Api/getFaqList":
                return map("list", faqs.getOrDefault(f.get("queryType"), Collections.emptyList()));
            case "user/Api/getList/2":
                return giftList(auth(f).account, false);
            case "user/Api/selGift":
                return getGift(auth(f).account, f);
            case "user/Api/getMyGiftKeys":
                return giftList(auth(f).account, true);
            case "user/Api/getList/3":
                return messageList(auth(f).account);
            case "user/Api/getArticleMess/3":
                return readMessage(auth(f).account, f);
            case "user/Api/browseAllMess":
                auth(f).account.readMessages.addAll(messages.keySet());
                return null;
            case "user/Api/getUserGameRecharge":
                return rechargeRecords(auth(f).account, f);
            case "user/Api/insetGameinfo":
                return reportRole(auth(f).account, f);
            case "user/Api/getSkuData":
                auth(f);
                return "evbenia_" + Math.round(Double.parseDouble(need(f, "amount")) * 100);
            case "voucher/Api/getUserVoucher":
                return usableVouchers(auth(f).account, Double.MAX_VALUE);
            case "payapi/Api/preCreateOrder":
                return preOrder(auth(f).account, f);
            case "payapi/Api/buildOrder":
                return buildOrder(auth(f).account, f);
            case "payapi/Callback/GOOGLEPAY":
                return googlePurchase(auth(f).account, f);
            case "payapi/Api/billingError":
                auth(f);
                billingErrors.add(f);
                return null;
            case "aggregate/Api/login":
                return aggregateLogin(host, f);
            case "aggregate/Api/getRole":
                return aggregateRole(host, f);
            default:
                return NOT_FOUND;
        }
    }

    // ---- accounts and sessions ----

    private Object sendCode(String phoneOrEmail) {
        codes.put(phoneOrEmail, String.format("%06d", random.nextInt(1000000)));
        return null;
    }

    private void useCode(String phoneOrEmail, String code) {
        if (code == null || !code.equals(codes.get(phoneOrEmail))) {
            throw new Fail("1", "wrong code");
        }
        codes.remove(phoneOrEmail);
    }

    private Object register(Map<String, String> f) {
        String userName = need(f, "userName");
        if (accounts.containsKey(userName)) {
            throw new Fail("1", "account exists");
        }
        Account account = new Account(userName);
        account.usePassword = "true".equals(f.get("usePassword"));
        String phone = account.usePassword ? f.get("phone") : need(f, "phone");
        account.password = account.usePassword ? need(f, "password") : null;
        if (phone != null && !phone.isEmpty()) {
            useCode(phone, f.get("smsCode"));
            account.phone = phone;
        }
        accounts.put(userName, account);
        return user(newSession(account));
    }

    private Object login(Map<String, String> f) {
        Account account = accounts.get(need(f, "userName"));
        for (Account a : accounts.values()) {
            account = account == null && a.phone.equals(f.get("userName")) ? a : account;
        }
        if (account == null) {
            throw new Fail("1", "unknown account");
        }
        if (f.containsKey("password") ? !account.usePassword || !f.get("password").equals(account.password)
                : account.usePassword || !account.phone.equals(f.get("thirdPartyId"))) {
            throw new Fail("1", "wrong password");
        }
        return user(newSession(account));
    }

    /** Token login: a live access token, or the refresh token of an expired one. */
    private Object checkToken(Map<String, String> f) {
        for (Session s : sessions.values()) {
            if (s.account.userName.equals(f.get("userName"))) {
                if (!s.expired && s.accessToken.equals(f.get("accessToken"))) {
                    return user(s);
                }
                if (s.refreshToken.equals(f.get("refreshToken"))) {
                    return user(renew(s));
                }
            }
        }
        throw new Fail("4", "token invalid");
    }

    private Object refresh(Map<String, String> f) {
        for (Map.Entry<String, Session> e : sessions.entrySet()) {
            if (e.getValue().refreshToken.equals(f.get("refreshToken"))) {
                Session s = renew(e.getValue());
                return map("userName", s.account.userName, "token", e.getKey(), "accessToken", s.accessToken,
                        "refreshToken", s.refreshToken);
            }
        }
        throw new Fail("4", "token invalid");
    }

    private Session newSession(Account account) {
        Session session = new Session(account);
        sessions.put("T" + Long.toHexString(random.nextLong()), renew(session));
        return session;
    }

    private Session renew(Session session) {
        session.accessToken = "A" + Long.toHexString(random.nextLong());
        session.refreshToken = "R" + Long.toHexString(random.nextLong());
        session.expired = false;
        return session;
    }

    private Session auth(Map<String, String> f) {
        Session session = sessions.get(f.get("token"));
        if (session == null) {
            throw new Fail("4", "token invalid");
        }
        if (session.expired || !session.accessToken.equals(f.get("accessToken"))) {
            throw new Fail("10", "access token expired");
        }
        return session;
    }

    private String tokenOf(Session session) {
        for (Map.Entry<String, Session> e : sessions.entrySet()) {
            if (e.getValue() == session) {
                return e.getKey();
            }
        }
        return null;
    }

    /** The user as login and user info send it. */
    private Map<String, Object> user(Session s) {
        Account a = s.account;
        boolean giftLeft = !a.giftKeys.keySet().containsAll(gifts.keySet());
        boolean unread = !a.readMessages.containsAll(messages.keySet());
        String rewardUrl = settings.get("offlineRewardUrl");
        return map("userName", a.userName, "token", tokenOf(s), "accessToken", s.accessToken, "refreshToken", s.refreshToken,
                "bindingPhone", a.phone, "bindEmail", a.email, "nikeName", a.nikeName, "birthday", a.birthday,
                "avatarPicture", a.avatar, "hasGift", giftLeft ? "1" : "0", "hasActivity", rewardUrl.isEmpty() ? "0" : "1",
                "hasMessage", unread ? "1" : "0", "offlineRewardUrl", rewardUrl, "appUrl", map("android", settings.get("appUrl")),
                "customerServiceUrl", settings.get("customerServiceUrl"),
                "PTB", map("PTBNum", a.ptb, "PTBState", a.ptbState), "ZSB", map("ZSBNum", a.zsb, "ZSBState", a.zsbState),
                "verifiedData", a.idCard == null ? null : map("realName", a.realName, "identityCard", a.idCard));
    }

    private Object resetPassword(Map<String, String> f) {
        String phone = need(f, "phone");
        Account account = null;
        for (Account a : accounts.values()) {
            account = a.phone.equals(phone) ? a : account;
        }
        if (account == null) {
            throw new Fail("1", "no account has this phone");
        }
        useCode(phone, f.get("code"));
        account.password = need(f, "newPassword");
        account.usePassword = true;
        return null;
    }

    private Object bindPhone(Account account, Map<String, String> f) {
        String phone = need(f, "phone");
        useCode(phone, f.get("code"));
        account.phone = phone;
        return null;
    }

    private Object bindEmail(Account account, Map<String, String> f) {
        String email = need(f, "email");
        boolean unbind = "1".equals(f.get("op"));
        if (unbind && !email.equals(account.email)) {
            throw new Fail("1", "email not bound");
        }
        useCode(email, f.get("code"));
        account.email = unbind ? "" : email;
        return null;
    }

    private Object verify(Account account, Map<String, String> f) {
        account.realName = need(f, "realName");
        account.idCard = need(f, "idCard");
        return null;
    }

    private Object updateUser(Account account, Map<String, String> f) {
        account.nikeName = f.getOrDefault("nickName", account.nikeName);
        account.birthday = f.getOrDefault("birthday", account.birthday);
        account.avatar = f.getOrDefault("avatarUrl", account.avatar);
        return null;
    }

    private Object updatePassword(Account account, Map<String, String> f) {
        if (!account.usePassword || !account.password.equals(f.get("oldPassword"))) {
            throw new Fail("1", "wrong password");
        }
        account.password = need(f, "newPassword");
        return null;
    }

    private Object protocolStatus(Account account, Map<String, String> f) {
        if (!account.userName.equals(f.get("userName"))) {
            throw new Fail("1", "user mismatch");
        }
        account.protocolStatus = need(f, "status");
        return null;
    }

    private Object reportRole(Account account, Map<String, String> f) {
        if (!account.userName.equals(f.get("userName"))) {
            throw new Fail("1", "user mismatch");
        }
        account.roles.add(new HashMap<String, Object>(f));
        return null;
    }

    // ---- feedback, FAQ, gifts, messages ----

    private Object addFeedback(Account account, Map<String, String> f) {
        need(f, "content");
        feedback.add(new Feedback(feedback.size() + 1, account, f));
        return String.valueOf(feedback.size());
    }

    /** feedbackType "1" answered by service, "2" not yet, else all; order "1" newest first. */
    private Object feedbackList(Account account, Map<String, String> f) {
        List<Object> list = new ArrayList<>();
        for (Feedback entry : feedback) {
            String type = f.getOrDefault("feedbackType", "0");
            if (entry.owner == account && (type.equals("1") ? entry.answeredByService : !type.equals("2") || !entry.answeredByService)) {
                list.add(record(entry));
            }
        }
        if ("1".equals(f.get("order"))) {
            Collections.reverse(list);
        }
        int page = Integer.parseInt(f.getOrDefault("page", "1"));
        int size = Integer.parseInt(f.getOrDefault("pageSize", "15"));
        int from = Math.min(list.size(), (page - 1) * size);
        return map("list", list.subList(from, Math.min(list.size(), from + size)), "total", String.valueOf(list.size()));
    }

    private Feedback feedbackOf(Account account, Map<String, String> f) {
        for (Feedback entry : feedback) {
            if (entry.owner == account && String.valueOf(entry.id).equals(f.get("feedbackId"))) {
                return entry;
            }
        }
        throw new Fail("1", "no such feedback");
    }

    private Map<String, Object> record(Feedback entry) {
        String pics = entry.form.getOrDefault("picUrls", "");
        return map("feedback_id", String.valueOf(entry.id), "feedback_type", entry.form.get("feedbackType"),
                "feedback_content", entry.form.get("content"), "feedback_pics", pics.isEmpty() ? new ArrayList<>() : Arrays.asList(pics.split(",")),
                "feedback_answers", entry.answers);
    }

    private Object answerFeedback(Account account, Map<String, String> f) {
        feedbackOf(account, f).answers.add(map("feedback_answer", need(f, "content"), "feedback_answer_admin_id", "0",
                "feedback_answer_admin_username", account.userName));
        return null;
    }

    private Object giftList(Account account, boolean onlyMine) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, Map<String, Object>> gift : gifts.entrySet()) {
            String key = account.giftKeys.get(gift.getKey());
            if (!onlyMine || key != null) {
                Map<String, Object> row = new LinkedHashMap<>(gift.getValue());
                row.put("gift_key", key == null ? "" : key);
                list.add(row);
            }
        }
        return list;
    }

    private Object getGift(Account account, Map<String, String> f) {
        int id = Integer.parseInt(need(f, "giftId"));
        if (!gifts.containsKey(id)) {
            throw new Fail("1", "no such gift");
        }
        if (!account.giftKeys.containsKey(id)) {
            account.giftKeys.put(id, Long.toString(random.nextLong() & Long.MAX_VALUE, 36).toUpperCase());
        }
        Map<String, Object> row = new LinkedHashMap<>(gifts.get(id));
        row.put("gift_key", account.giftKeys.get(id));
        return row;
    }

    private Object messageList(Account account) {
        List<Object> list = new ArrayList<>();
        for (Integer id : messages.keySet()) {
            list.add(message(account, id));
        }
        return list;
    }

    private Map<String, Object> message(Account account, int id) {
        return map("message_id", String.valueOf(id), "content", messages.get(id), "is_no_view", account.readMessages.contains(id) ? 1 : 0);
    }

    private Object readMessage(Account account, Map<String, String> f) {
        int id = Integer.parseInt(need(f, "messageId"));
        if (!messages.containsKey(id)) {
            throw new Fail("1", "no such message");
        }
        account.readMessages.add(id);
        return message(account, id);
    }

    // ---- vouchers and pay ----

    private List<Map<String, Object>> usableVouchers(Account account, double amount) {
        List<Map<String, Object>> list = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (Map<String, Object> v : account.vouchers) {
            if ("0".equals(v.get("using")) && Long.parseLong((String) v.get("type_etime")) > now
                    && Double.parseDouble((String) v.get("type_Minimum")) <= amount) {
                list.add(v);
            }
        }
        return list;
    }

    /** The methods offered now: platform coin only while coinVisibility is "1". */
    private List<Map<String, Object>> offeredMethods() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> method : payMethods) {
            if (!method.get("id").equals(3) || "1".equals(settings.get("coinVisibility"))) {
                list.add(method);
            }
        }
        return list;
    }

    private Object preOrder(Account account, Map<String, String> f) {
        double amount = Double.parseDouble(need(f, "amount"));
        boolean fee = false;
        for (Map<String, Object> method : offeredMethods()) {
            fee |= Double.parseDouble((String) method.get("payfee")) > 0;
        }
        String terms = settings.getOrDefault("compensationUrl", "");
        return map("amount", amount, "payAmount", amount, "productName", f.get("productName"), "rebate", "",
                "order", f.get("order"), "serverNum", f.get("serverNum"), "serverName", f.get("serverName"),
                "playerName", f.get("playerName"), "playerId", f.get("playerId"), "extra", f.get("extra"),
                "orderSign", f.get("orderSign"), "payList", offeredMethods(),
                "voucherList", "1".equals(settings.get("voucherVisibility")) ? account.vouchers : new ArrayList<>(),
                "tollData", map("showTollStatus", fee ? "1" : "0", "showCompensationStatus", fee && !terms.isEmpty() ? "1" : "0",
                        "showCompensationTitle", settings.getOrDefault("compensationTitle", ""), "showCompensationUrl", terms),
                "biData", map("PTBNum", account.ptb, "PTBState", account.ptbState, "ZSBNum", account.zsb, "ZSBState", account.zsbState));
    }

    /**
     * Records the order. The bank says how it is paid: YLSDK platform coin, YLZS gift coin, YLMIX
     * gift coin then platform coin, VOUYL the voucher alone (method 13); these are settled at once.
     * Any other waits for its payment (the Google callback, or the pay page at payUrl). The method's
     * fee is charged on the amount left after the voucher.
     */
    private Object buildOrder(Account account, Map<String, String> f) {
        double amount = Double.parseDouble(need(f, "amount"));
        String bank = f.getOrDefault("bank", "");
        int method = Integer.parseInt(need(f, "payMethod"));
        double fee = -1;
        for (Map<String, Object> m : offeredMethods()) {
            fee = m.get("id").equals(method) ? Double.parseDouble((String) m.get("payfee")) : fee;
        }
        if (method == 13 ? !bank.equals("VOUYL") : fee < 0) {
            throw new Fail("1", "pay method not offered");
        }
        Map<String, Object> voucher = null;
        if ("true".equals(f.get("useVoucher"))) {
            for (Map<String, Object> v : usableVouchers(account, amount)) {
                voucher = v.get("voucher_key").equals(f.get("vouKey")) ? v : voucher;
            }
            if (voucher == null) {
                throw new Fail("1", "voucher not usable");
            }
        }
        double pay = Math.max(0, amount - (voucher == null ? 0 : Double.parseDouble((String) voucher.get("type_amount"))));
        pay = Math.round(pay * (1 + Math.max(0, fee)) * 100) / 100.0;
        double zsb = (bank.equals("YLZS") || bank.equals("YLMIX")) && account.zsbState.equals("1") ? Math.min(pay, account.zsb) : 0;
        double ptb = (bank.equals("YLSDK") || bank.equals("YLMIX")) && account.ptbState.equals("1") ? Math.min(pay - zsb, account.ptb) : 0;
        boolean paid = Arrays.asList("YLSDK", "YLZS", "YLMIX", "VOUYL").contains(bank);
        if (paid && zsb + ptb < pay) {
            throw new Fail("1", bank.equals("VOUYL") ? "voucher does not cover the order" : "balance not enough");
        }
        account.zsb -= zsb;
        account.ptb -= ptb;
        if (voucher != null) {
            voucher.put("using", paid ? "2" : "1");
        }
        String orderId = "EV" + nextId++;
        orders.add(map("orderId", orderId, "owner", account.userName, "order", f.get("order"), "productName", f.get("productName"),
                "amount", amount, "payAmount", pay, "payMethod", method, "bank", bank,
                "vouKey", voucher == null ? null : f.get("vouKey"), "paid", paid, "finishTime", paid ? now() : null));
        return map("orderId", orderId, "payAmount", pay, "paid", paid ? "1" : "0",
                "payUrl", paid ? "" : "https://pay.platform-one.example/mobile?orderId=" + orderId, "head", "");
    }

    private Object googlePurchase(Account account, Map<String, String> f) {
        String token = need(f, "purchaseToken");
        if (!usedPurchaseTokens.add(token)) {
            throw new Fail("1", "purchase already delivered");
        }
        for (Map<String, Object> order : orders) {
            String cpOrder = f.get("developerPayload");
            if (order.get("owner").equals(account.userName) && (cpOrder.equals(order.get("orderId")) || cpOrder.equals(order.get("order")))) {
                order.put("paid", true);
                order.put("finishTime", now());
                order.put("googleOrderId", f.get("orderId"));
                return null;
            }
        }
        usedPurchaseTokens.remove(token);
        throw new Fail("1", "unknown order");
    }

    private Object rechargeRecords(Account account, Map<String, String> f) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> order : orders) {
            if (order.get("owner").equals(account.userName) && Boolean.TRUE.equals(order.get("paid"))) {
                list.add(0, map("recharge_finishTime", order.get("finishTime"), "recharge_mode", order.get("payMethod"),
                        "recharge_amount", String.valueOf(order.get("payAmount"))));
            }
        }
        int from = Math.min(list.size(), (Integer.parseInt(f.getOrDefault("page", "1")) - 1) * 10);
        return list.subList(from, Math.min(list.size(), from + 10));
    }

    // ---- aggregate hosts ----

    /** Deep login: a platform session gets a user and token of this aggregate host. */
    private Object aggregateLogin(String host, Map<String, String> f) {
        Session session = sessions.get(f.get("token"));
        if (session == null || !session.account.userName.equals(f.get("userName"))) {
            throw new Fail("1", "login fail");
        }
        String name = session.account.userName + "@" + host.split("\\.")[1];
        aggregateUsers.computeIfAbsent(host, h -> new HashMap<>()).put(name, session.account);
        return map("username", name, "token", "J" + Long.toHexString(random.nextLong()));
    }

    private Object aggregateRole(String host, Map<String, String> f) {
        if (!aggregateUsers.getOrDefault(host, Collections.emptyMap()).containsKey(f.get("userName"))) {
            throw new Fail("1", "unknown user");
        }
        return null;
    }

    // ---- helpers ----

    private static String need(Map<String, String> f, String field) {
        String value = f.get(field);
        if (value == null || value.trim().isEmpty()) {
            throw new Fail("1", field + " is required");
        }
        return value;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, Object> envelope(String state, String message, Object data) {
        return map("state", state, "error_code", null, "errcMsg", message, "data", data);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
