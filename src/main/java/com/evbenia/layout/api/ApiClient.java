/*
 * Wraps the SDK's server calls as blocking static methods. Each one names its URL, whether the
 * signed-in user's credentials go along, and its form fields as name/value pairs for post. post
 * builds the form body, picks the target URL and sends the request over HttpURLConnection. It then
 * parses the UTF-8 reply with gson into the caller's type and tags it with the URL asked. A
 * network error, a non-200 status or an empty reply ends in an IOException, so callers must run
 * these off the main thread and catch it.
 */
package com.evbenia.layout.api;

import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.constant.UrlConfig;
import com.evbenia.layout.session.UserSession;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One static method per request. Each POSTs application/x-www-form-urlencoded to the UrlConfig URL
 * its name means, with the arguments as fields named like the parameters; user requests also send
 * the signed-in user's token and accessToken. The reply is parsed by gson into the given
 * ResultWrapper type, which then carries the URL asked (base.LoginTask compares it with loginUrl).
 * With the system property evbenia.server set, https://HOST/PATH goes to evbenia.server/HOST/PATH.
 */
public class ApiClient {

    /**
     * No fields and no credentials: the POST goes with an empty body.
     */
    public static ResultWrapper<?> getServerTime(Type type) throws IOException {
        return post(type, UrlConfig.nowTimeUrl, false);
    }

    /**
     * Public data: no fields, no credentials, an empty body.
     */
    public static ResultWrapper<?> getTopContent(Type type) throws IOException {
        return post(type, UrlConfig.topProclamationUrl, false);
    }

    /**
     * asUser only adds the fields; when nobody is signed in, the request still goes, just without
     * token and accessToken.
     */
    public static ResultWrapper<?> getUserInfo(Type type) throws IOException {
        return post(type, UrlConfig.userInfoUrl, true);
    }

    public static ResultWrapper<?> getVouchers(Type type, String gameId) throws IOException {
        return post(type, UrlConfig.userVoucherUrl, true, "gameId", gameId);
    }

    /**
     * Not a user request, so it is sent without credentials even when someone is signed in.
     */
    public static ResultWrapper<?> sendPhoneCode(Type type, String phone, String countryCode) throws IOException {
        return post(type, UrlConfig.sendPhoneCodeUrl, false, "phone", phone, "countryCode", countryCode);
    }

    /**
     * The password is sent as passed in; countryCode is left out when null.
     */
    public static ResultWrapper<?> passwordLogin(Type type, String userName, String password, String countryCode) throws IOException {
        return post(type, UrlConfig.loginUrl, false, "userName", userName, "password", password, "countryCode", countryCode);
    }

    /** Login by account without a password: the login endpoint, with the third-party id in its place. */
    public static ResultWrapper<?> thirdPartyLogin(Type type, String userName, String thirdPartyId) throws IOException {
        return post(type, UrlConfig.loginUrl, false, "userName", userName, "thirdPartyId", thirdPartyId);
    }

    /**
     * The tokens are passed in rather than read from UserSession, so asUser is false here.
     */
    public static ResultWrapper<?> tokenLogin(Type type, String accessToken, String refreshToken, String userName) throws IOException {
        return post(type, UrlConfig.checkTokenUrl, false, "accessToken", accessToken, "refreshToken", refreshToken, "userName", userName);
    }

    public static ResultWrapper<?> requestRegister(Type type, String userName, String password, String phone,
                                                   String countryCode, String smsCode, boolean usePassword) throws IOException {
        // usePassword goes as the text true or false. Null strings among the others are left out,
        // so a registration without password or phone sends no such field.
        return post(type, UrlConfig.registerUrl, false, "userName", userName, "password", password, "phone", phone,
                "countryCode", countryCode, "smsCode", smsCode, "usePassword", String.valueOf(usePassword));
    }

    public static ResultWrapper<?> refreshToken(Type type) throws IOException {
        UserInfo user = UserSession.getUserInfo();
        // Reads the refresh token from the session itself; when nobody is signed in, the value is
        // null and the body is empty.
        return post(type, UrlConfig.refreshTokenUrl, false, "refreshToken", user == null ? null : user.getRefreshToken());
    }

    public static ResultWrapper<?> requestFaqReply(Type type, String feedbackId, String content) throws IOException {
        return post(type, UrlConfig.answerFeedbackUrl, true, "feedbackId", feedbackId, "content", content);
    }

    public static ResultWrapper<?> getAreaList(Type type) throws IOException {
        return post(type, UrlConfig.areaCodeUrl, false);
    }

    public static ResultWrapper<?> getAdData(Type type) throws IOException {
        return post(type, UrlConfig.adDataUrl, false);
    }

    /**
     * Unlike the login and code requests, the country prefix is sent as areaCode here and in
     * bindPhone.
     */
    public static ResultWrapper<?> resetPassword(Type type, String phone, String code, String areaCode, String newPassword) throws IOException {
        return post(type, UrlConfig.updatePasswordByPhoneUrl, false, "phone", phone, "code", code, "areaCode", areaCode,
                "newPassword", newPassword);
    }

    public static ResultWrapper<?> bindPhone(Type type, String phone, String code, String areaCode) throws IOException {
        return post(type, UrlConfig.bindPhoneUrl, true, "phone", phone, "code", code, "areaCode", areaCode);
    }

    /** No UrlConfig field names the protocol status; it is a flag of the user's main record. */
    public static ResultWrapper<?> submitProtocolStatus(Type type, String userName, String status) throws IOException {
        return post(type, UrlConfig.updateUserMainUrl, true, "userName", userName, "status", status);
    }

    public static ResultWrapper<?> sendEmailCode(Type type, String email) throws IOException {
        // Sent with the user's credentials, while sendPhoneCode is not.
        return post(type, UrlConfig.sendEmailCodeUrl, true, "email", email);
    }

    public static ResultWrapper<?> bindEmail(Type type, String email, String code, String op) throws IOException {
        return post(type, UrlConfig.bindEmailUrl, true, "email", email, "code", code, "op", op);
    }

    public static ResultWrapper<?> verify(Type type, String realName, String idCard) throws IOException {
        return post(type, UrlConfig.verifiedUrl, true, "realName", realName, "idCard", idCard);
    }

    public static ResultWrapper<?> updateUserInfo(Type type, String nickName, String birthday, String avatarUrl) throws IOException {
        // A null nickName, birthday or avatarUrl is not sent, so the caller can update only some
        // of them.
        return post(type, UrlConfig.updateUserOtherUrl, true, "nickName", nickName, "birthday", birthday, "avatarUrl", avatarUrl);
    }

    public static ResultWrapper<?> updatePassword(Type type, String oldPassword, String newPassword) throws IOException {
        return post(type, UrlConfig.updatePasswordUrl, true, "oldPassword", oldPassword, "newPassword", newPassword);
    }

    /** The image as Base64; imageUrl is UrlConfig's only image endpoint, and the reply is the image's URL. */
    public static ResultWrapper<?> uploadImage(Type type, String image) throws IOException {
        // The Base64 text is URL-encoded like any other field, so '+', '/' and '=' go
        // percent-escaped.
        return post(type, UrlConfig.imageUrl, true, "image", image);
    }

    public static ResultWrapper<?> addFeedback(Type type, String feedbackType, String content, String picUrls, String server,
                                               String roleName, String email) throws IOException {
        return post(type, UrlConfig.addFeedbackUrl, true, "feedbackType", feedbackType, "content", content, "picUrls", picUrls,
                "server", server, "roleName", roleName, "email", email);
    }

    /**
     * The paging values are strings here; the caller formats them.
     */
    public static ResultWrapper<?> getFeedbackList(Type type, String page, String pageSize, String feedbackType, String order) throws IOException {
        return post(type, UrlConfig.feedbackListUrl, true, "page", page, "pageSize", pageSize, "feedbackType", feedbackType, "order", order);
    }

    public static ResultWrapper<?> getFeedback(Type type, String feedbackId) throws IOException {
        return post(type, UrlConfig.feedbackUrl, true, "feedbackId", feedbackId);
    }

    public static ResultWrapper<?> getFaqList(Type type, String queryType) throws IOException {
        // FAQ lists are public: no credentials.
        return post(type, UrlConfig.faqListUrl, false, "queryType", queryType);
    }

    /**
     * Gift and message lists are per user, so these send credentials even though they take no
     * fields.
     */
    public static ResultWrapper<?> getGiftList(Type type) throws IOException {
        return post(type, UrlConfig.listType2Url, true);
    }

    public static ResultWrapper<?> getGift(Type type, String giftId) throws IOException {
        return post(type, UrlConfig.selectGiftUrl, true, "giftId", giftId);
    }

    public static ResultWrapper<?> getMyGifts(Type type) throws IOException {
        return post(type, UrlConfig.myGiftKeysUrl, true);
    }

    public static ResultWrapper<?> getMessageList(Type type) throws IOException {
        return post(type, UrlConfig.listType3Url, true);
    }

    public static ResultWrapper<?> getMessage(Type type, String messageId) throws IOException {
        return post(type, UrlConfig.articleMessType3Url, true, "messageId", messageId);
    }

    public static ResultWrapper<?> readAllMessages(Type type) throws IOException {
        // Carries only the credentials; no message ids are sent.
        return post(type, UrlConfig.browseAllMessUrl, true);
    }

    public static ResultWrapper<?> getRechargeRecords(Type type, String page) throws IOException {
        return post(type, UrlConfig.userGameRechargeUrl, true, "page", page);
    }

    public static ResultWrapper<?> insertGameInfo(Type type, String userName, String roleName, String roleLevel, String serverId,
                                                  String serverName, String moneyNum) throws IOException {
        // Sends userName as a field as well as the token pair from the session.
        return post(type, UrlConfig.insertGameInfoUrl, true, "userName", userName, "roleName", roleName, "roleLevel", roleLevel,
                "serverId", serverId, "serverName", serverName, "moneyNum", moneyNum);
    }

    /** The aggregate URLs are read at call time: the channel sets the aggregate host. */
    public static ResultWrapper<?> getRole(Type type, String userName, String moneyNum, String roleLevel, String serverId,
                                           String serverName) throws IOException {
        return post(type, UrlConfig.juheGetRoleUrl, false, "userName", userName, "moneyNum", moneyNum, "roleLevel", roleLevel,
                "serverId", serverId, "serverName", serverName);
    }

    /**
     * Goes to the aggregate host without the SDK user's credentials; the token here is the one
     * passed in.
     */
    public static ResultWrapper<?> deepLogin(Type type, String userName, String token, String deviceId) throws IOException {
        return post(type, UrlConfig.juheLoginUrl, false, "userName", userName, "token", token, "deviceId", deviceId);
    }

    public static ResultWrapper<?> preCreateOrder(Type type, String productName, String amount, String order, String orderSign,
                                                  String serverNum, String serverName, String playerName, String playerId,
                                                  String extra) throws IOException {
        // The order and its orderSign are sent exactly as the caller gives them; nothing is signed
        // here.
        return post(type, UrlConfig.preCreateOrderUrl, true, "productName", productName, "amount", amount, "order", order,
                "orderSign", orderSign, "serverNum", serverNum, "serverName", serverName, "playerName", playerName,
                "playerId", playerId, "extra", extra);
    }

    public static ResultWrapper<?> buildOrder(Type type, String amount, String order, String serverNum, String serverName,
                                              String playerName, String playerId, String extra, String productName,
                                              String payMethod, String orderSign, String bank, String useVoucher,
                                              String deduction, String vouKey, String vouType) throws IOException {
        // Voucher fields (useVoucher, deduction, vouKey, vouType) that are null are left out, so
        // an order without a voucher sends only the other fields.
        return post(type, UrlConfig.buildOrderUrl, true, "amount", amount, "order", order, "serverNum", serverNum,
                "serverName", serverName, "playerName", playerName, "playerId", playerId, "extra", extra,
                "productName", productName, "payMethod", payMethod, "orderSign", orderSign, "bank", bank,
                "useVoucher", useVoucher, "deduction", deduction, "vouKey", vouKey, "vouType", vouType);
    }

    public static ResultWrapper<?> getSkuData(Type type, String productName, String amount) throws IOException {
        return post(type, UrlConfig.skuDataUrl, true, "productName", productName, "amount", amount);
    }

    public static ResultWrapper<?> googlePayCallback(Type type, String originalJson, String signature, String packageName,
                                                     String skuId, String purchaseToken, String developerPayload,
                                                     String orderId) throws IOException {
        // Forwards the store's purchase data field by field; a null developerPayload or orderId is
        // simply not sent.
        return post(type, UrlConfig.payGoogleCallbackUrl, true, "originalJson", originalJson, "signature", signature,
                "packageName", packageName, "skuId", skuId, "purchaseToken", purchaseToken,
                "developerPayload", developerPayload, "orderId", orderId);
    }

    public static ResultWrapper<?> billingError(Type type, String skuId, String cpOrderId, String googleOrderId) throws IOException {
        return post(type, UrlConfig.billingErrorUrl, true, "skuId", skuId, "cpOrderId", cpOrderId, "googleOrderId", googleOrderId);
    }

    /**
     * Sends the name/value pairs (null values are left out), plus token and accessToken of the
     * signed-in user when asUser, and parses the reply.
     */
    private static ResultWrapper<?> post(Type type, String url, boolean asUser, String... fields) throws IOException {
        // Pairs are a name then a value. A null value drops its pair, and the i + 1 bound ignores
        // a trailing name without a value.
        StringBuilder body = new StringBuilder();
        UserInfo user = UserSession.getUserInfo();
        // Credentials are added only when asUser is set and a user is signed in; a null token or
        // accessToken is skipped like any other value.
        String[] credentials = asUser && user != null
                ? new String[]{"token", user.getToken(), "accessToken", user.getAccessToken()} : new String[0];
        // Credentials, when present, come after the caller's fields.
        for (String[] pairs : new String[][]{fields, credentials}) {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (pairs[i + 1] != null) {
                    // Example: fields phone="a b" and countryCode=null with no credentials give
                    // the body phone=a+b; '&' goes only between pairs.
                    body.append(body.length() == 0 ? "" : "&").append(pairs[i]).append('=')
                            .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
                }
            }
        }
        String server = System.getProperty("evbenia.server");
        String target = server == null || server.isEmpty() ? url : server + "/" + url.replaceFirst("^https?://", "");
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            // 15 s each to connect and to read; either timeout ends in an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body is written and closed before getResponseCode, which waits for the server's
            // reply.
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // The message names the configured URL, not the redirected target.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; the whole reply is
            // buffered before parsing.
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            // gson returns null for an empty body, hence the check below.
            ResultWrapper<?> result = new Gson().fromJson(reply.toString("UTF-8"), type);
            if (result == null) {
                throw new IOException("empty reply from " + url);
            }
            // The configured URL is stored, not the redirected one, so comparisons with UrlConfig
            // fields still hold while evbenia.server is set.
            result.setLocalHostURL(url);
            return result;
        } finally {
            // Runs on success and on every exception, releasing the connection.
            connection.disconnect();
        }
    }
}
