package com.evbenia.layout.session;

import com.evbenia.layout.bean.ServerTimeInfo;
import com.evbenia.layout.bean.UserInfo;

/**
 * The signed-in session: the main user (the platform account), the alt user (the deep-login
 * user of the channel's aggregate platform), the server time and config fetched before login.
 */
public class UserSession {
    private static UserInfo userInfo;
    private static UserInfo altUserInfo;
    private static ServerTimeInfo serverTimeInfo;
    private static int protocolStatus;

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public static UserInfo getAltUserInfo() {
        return altUserInfo;
    }

    public static void setAltUserInfo(UserInfo info) {
        altUserInfo = info;
    }

    public static void setServerTimeInfo(ServerTimeInfo info) {
        serverTimeInfo = info;
    }

    /** The config the server sends with its time before every login. */
    public static ServerTimeInfo getConfig() {
        return serverTimeInfo == null ? new ServerTimeInfo() : serverTimeInfo;
    }

    public static void setProtocolStatus(int status) {
        protocolStatus = status;
    }
}
