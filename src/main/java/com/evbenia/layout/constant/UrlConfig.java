/*
 * Holds the SDK's shared runtime settings and the server URLs it calls, all as static fields. Base
 * hosts come from private methods that run once when the class loads. Each endpoint URL is a base
 * plus a fixed path, so the final endpoints never change after loading. The aggregate (juhe) base
 * is the exception: it depends on GlobalConfig.environment, which getApiBaseUrl maps to a host,
 * and applyEnvironment recomputes the six non-final juhe endpoints from it. The remaining fields
 * are plain mutable values assigned and read elsewhere.
 */
package com.evbenia.layout.constant;

import com.evbenia.layout.bean.ScreenType;

/**
 * 此类定义调用的服务地址
 */
public class UrlConfig {

    /**
     * Starts in landscape through ScreenType.SCREEN_LAND; channelCode, channelId, userToken and
     * userId start as empty strings rather than null.
     */
    public static int screenOrientation = ScreenType.SCREEN_LAND;
    public static boolean isFullScreen = true;
    public static boolean isRealNameEnabled = true;
    public static String channelCode = "";
    public static String channelId = "";
    public static String userToken = "";
    public static String userId = "";
    public static int loginType = 0;
    /**
     * Holds the four-letter text "null", not a null reference, until assigned.
     */
    public static String PACKAGE_NAME = "null";
    public static String resPackageName = "com.evbenia.res";
    /**
     * appId through appKey start as null until some caller assigns them.
     */
    public static String appId;
    public static String appSecret;
    public static String appName;
    public static String gameId;
    public static String appKey;

    /**
     * sdkVersion through sourceId, deviceId and macAddress start as null, and simulatorFlag starts
     * at 0, since none of them has an initializer.
     */
    public static String sdkVersion;
    public static String ANDROID_ID;
    public static String sdkPid;
    public static String sdkPkey;
    public static String sourceId;
    public static String deviceId;
    public static String macAddress;
    public static int simulatorFlag;

    public static String viparaKey = "String_VIPARA";
    public static String ivKey = "String_iv_key";
    public static String cipherMode = "String_CipherMode";
    public static String viparaKey2 = "String_VIPARA_2";
    public static String ivKey2 = "String_iv_key_2";
    public static String encryptAlgorithm = "String_EncryptAlg";
    public static String encodeType = "String_Encode";
    public static String logSwitchKey = "log_switch_online";

    /**
     * Static initializers run in the order written, and these calls are not compile-time
     * constants, so these bases must stay above every field that concatenates them. Moved below,
     * the endpoints would be built from null and read like "nullApi/login".
     */
    public static final String voucherBaseUrl = getVoucherBaseUrl();
    public static final String userBaseUrl = getUserBaseUrl();
    public static final String payBaseUrl = getPayBaseUrl();
    public static final String payWebBaseUrl = getPayWebBaseUrl();
    /**
     * This reads GlobalConfig.environment only once, when UrlConfig is first loaded. HXGame.auth
     * loads this class before it maps the channel, so it calls applyEnvironment to rebuild the juhe
     * URLs below for the channel's aggregate host. With the default environment of 4, the result
     * is the platform-one aggregate host.
     */
    public static final String juheBaseUrl = getApiBaseUrl();

    public static final String bindPhoneUrl = userBaseUrl + "Api/bindingPhone";
    public static final String updatePasswordByPhoneUrl = userBaseUrl + "Api/updatePasswordByPhone";
    public static final String checkPhoneCodeUrl = userBaseUrl + "Api/checkPhoneCode";
    public static final String sendPhoneCodeUrl = userBaseUrl + "Api/sendPhoneCode";
    public static final String updatePasswordUrl = userBaseUrl + "Api/updatePassword";
    public static final String updateUserOtherUrl = userBaseUrl + "Api/updateUserOther";
    public static final String verifiedUrl = userBaseUrl + "Api/Verified";
    public static final String areaCodeUrl = userBaseUrl + "Api/getAreaCode";
    public static final String adDataUrl = userBaseUrl + "Api/getADData";
    public static final String bindEmailUrl = userBaseUrl + "Api/bindingEmail";
    public static final String userInfoUrl = userBaseUrl + "Api/getUserInfo";
    public static final String myGiftKeysUrl = userBaseUrl + "Api/getMyGiftKeys";
    public static final String listType2Url = userBaseUrl + "Api/getList/2";
    public static final String articleMessType2Url = userBaseUrl + "Api/getArticleMess/2";
    public static final String selectGiftUrl = userBaseUrl + "Api/selGift";
    public static final String randomGiftUrl = userBaseUrl + "Api/randomGift";
    public static final String listType3Url = userBaseUrl + "Api/getList/3";
    public static final String articleMessType3Url = userBaseUrl + "Api/getArticleMess/3";
    public static final String browseAllMessUrl = userBaseUrl + "Api/browseAllMess";
    public static final String skuDataUrl = userBaseUrl + "Api/getSkuData";
    /**
     * Builds exactly the same string as skuDataUrl.
     */
    public static final String skuDataUrlAlt = userBaseUrl + "Api/getSkuData";
    public static final String customerServiceUrl = userBaseUrl + "Api/customerServiceInfo";
    public static final String mobileUrl = payWebBaseUrl + "mobile";
    /**
     * Order endpoints use payBaseUrl, the payapi host, not the pay web host above.
     */
    public static final String buildOrderUrl = payBaseUrl + "Api/buildOrder";
    public static final String sdkPayListUrl = payBaseUrl + "Api/sdkPayList";
    public static final String preCreateOrderUrl = payBaseUrl + "Api/preCreateOrder";
    public static final String refreshTokenUrl = userBaseUrl + "Api/refreshToken";
    /**
     * Unlike its final neighbours, this field can be reassigned at runtime.
     */
    public static String nowTimeUrl = userBaseUrl + "Api/nowTime";
    /**
     * The account endpoints here all share the user host, so changing getUserBaseUrl moves them
     * together; as finals they keep their load-time value.
     */
    public static final String loginUrl = userBaseUrl + "Api/login";
    public static final String registerUrl = userBaseUrl + "Api/reg";
    public static final String checkTokenUrl = userBaseUrl + "Api/checkToken";
    public static final String sendEmailCodeUrl = userBaseUrl + "Api/sendEmailCode";
    public static final String checkEmailCodeUrl = userBaseUrl + "Api/checkEmailCode";
    public static final String updatePasswordByEmailUrl = userBaseUrl + "Api/updatePasswordByEmail";
    public static final String userGameRechargeUrl = userBaseUrl + "Api/getUserGameRecharge";
    /**
     * Voucher endpoints use voucherBaseUrl instead of the user host.
     */
    public static final String userVoucherUrl = voucherBaseUrl + "Api/getUserVoucher";
    public static final String exchangeVoucherUrl = voucherBaseUrl + "Api/exchangeVoucher";
    public static final String imageUrl = userBaseUrl + "Api/getImage";
    public static final String showNoticeUrl = userBaseUrl + "Api/showNotice";
    public static final String updateUserMainUrl = userBaseUrl + "Api/updateUserMain";
    public static final String insertGameInfoUrl = userBaseUrl + "Api/insetGameinfo";
    public static final String cancelUserUrl = userBaseUrl + "Api/cancellationUser";
    public static final String listType1Url = userBaseUrl + "Api/getList/1";
    public static final String topProclamationUrl = userBaseUrl + "Api/topProclamation";
    public static final String faqListUrl = userBaseUrl + "Api/getFaqList";
    public static final String feedbackListUrl = userBaseUrl + "Api/getFeedbackList";
    public static final String feedbackUrl = userBaseUrl + "Api/getFeedback";
    public static final String addFeedbackUrl = userBaseUrl + "Api/addFeedback";
    public static final String answerFeedbackUrl = userBaseUrl + "Api/answerFeedback";

    /**
     * The juhe fields are not final, so applyEnvironment can overwrite them; until it runs they
     * hold whatever juheBaseUrl was at class load. This set differs from the next only by "api"
     * versus "Api" in the path.
     */
    public static String juheLoginLowerUrl = juheBaseUrl + "api/login";
    public static String juheBuildOrderLowerUrl = juheBaseUrl + "api/buildOrder";
    public static String juheGetRoleLowerUrl = juheBaseUrl + "api/getRole";

    /**
     * These uppercase-path URLs also start from the load-time juheBaseUrl.
     */
    public static String juheLoginUrl = juheBaseUrl + "Api/login";
    public static String juheBuildOrderUrl = juheBaseUrl + "Api/buildOrder";
    public static String juheGetRoleUrl = juheBaseUrl + "Api/getRole";

    /**
     * Rebuilds the six juhe URLs from the current GlobalConfig.environment.
     */
    public static void applyEnvironment() {
        String base = getApiBaseUrl();
        juheLoginLowerUrl = base + "api/login";
        juheBuildOrderLowerUrl = base + "api/buildOrder";
        juheGetRoleLowerUrl = base + "api/getRole";
        juheLoginUrl = base + "Api/login";
        juheBuildOrderUrl = base + "Api/buildOrder";
        juheGetRoleUrl = base + "Api/getRole";
    }

    /**
     * Built from payBaseUrl, which is already set because it is declared above; both fields here
     * stay mutable.
     */
    public static String payGoogleCallbackUrl = payBaseUrl + "Callback/GOOGLEPAY";
    public static String billingErrorUrl = payBaseUrl + "Api/billingError";


    /**
     * The switch on the constant 1 has only a default branch, so this returns the same host on
     * every call; the next three base methods work the same way.
     */
    private static final String getVoucherBaseUrl() {
        switch (1) {
            default:
                return "https://voucher.platform-one.example/";
        }
    }

    private static final String getUserBaseUrl() {
        switch (1) {
            default:
                return "https://user.platform-one.example/";
        }
    }

    private static final String getPayBaseUrl() {
        switch (1) {
            default:
                return "https://payapi.platform-one.example/";
        }
    }

    private static final String getPayWebBaseUrl() {
        switch (1) {
            default:
                return "https://pay.platform-one.example/";
        }
    }

    /**
     * 根据 environment 选择聚合服务地址
     */
    public static final String getApiBaseUrl() {

        // Each branch below switches on the constant 1, so case 1 always runs, and all three cases
        // in a branch hold the same host. The result therefore depends only on environment. The
        // numbers do not line up with the host names: 2 gives platform-four and 3 gives
        // platform-three.
        String baseUrl;
        if (GlobalConfig.environment == 1) {
            switch (1) {
                case 1:
                    baseUrl = "https://aggregate.platform-two.example/";

                    break;
                case 2:
                    baseUrl = "https://aggregate.platform-two.example/";

                    break;
                default:
                    baseUrl = "https://aggregate.platform-two.example/";

                    break;
            }

        } else if (GlobalConfig.environment == 3) {
            switch (1) {
                case 1:
                    baseUrl = "https://aggregate.platform-three.example/";

                    break;
                case 2:
                    baseUrl = "https://aggregate.platform-three.example/";

                    break;
                default:
                    baseUrl = "https://aggregate.platform-three.example/";

                    break;
            }
        } else if (GlobalConfig.environment == 2) {
            switch (1) {
                case 1:
                    baseUrl = "https://aggregate.platform-four.example/";

                    break;
                case 2:
                    baseUrl = "https://aggregate.platform-four.example/";

                    break;
                default:
                    baseUrl = "https://aggregate.platform-four.example/";

                    break;
            }
        } else if (GlobalConfig.environment == 5) {
            switch (1) {
                case 1:
                    baseUrl = "https://aggregate.platform-five.example/";

                    break;
                case 2:
                    baseUrl = "https://aggregate.platform-five.example/";

                    break;
                default:
                    baseUrl = "https://aggregate.platform-five.example/";

                    break;
            }
        } else if (GlobalConfig.environment == 6) {
            switch (1) {
                case 1:
                    baseUrl = "https://aggregate.platform-six.example/";

                    break;
                case 2:
                    baseUrl = "https://aggregate.platform-six.example/";

                    break;
                default:
                    baseUrl = "https://aggregate.platform-six.example/";

                    break;
            }
        } else if (GlobalConfig.environment == 7) {
            switch (1) {
                case 1:
                    baseUrl = "https://aggregate.platform-seven.example/";

                    break;
                case 2:
                    baseUrl = "https://aggregate.platform-seven.example/";

                    break;
                default:
                    baseUrl = "https://aggregate.platform-seven.example/";

                    break;
            }
        } else if (GlobalConfig.environment == 8) {
            switch (1) {
                case 1:
                    baseUrl = "https://aggregate.platform-eight.example/";

                    break;
                case 2:
                    baseUrl = "https://aggregate.platform-eight.example/";

                    break;
                default:
                    baseUrl = "https://aggregate.platform-eight.example/";

                    break;
            }
        } else if (GlobalConfig.environment == 9) {
            switch (1) {
                case 1:
                    baseUrl = "https://aggregate.platform-nine.example/";

                    break;
                case 2:
                    baseUrl = "https://aggregate.platform-nine.example/";

                    break;
                default:
                    baseUrl = "https://aggregate.platform-nine.example/";

                    break;
            }
        } else {
            switch (1) {
                case 1:
                    baseUrl = "https://aggregate.platform-one.example/";

                    break;
                case 2:
                    baseUrl = "https://aggregate.platform-one.example/";

                    break;
                default:
                    baseUrl = "https://aggregate.platform-one.example/";

                    break;
            }
        }


        // Every path assigns baseUrl before this return, and every host ends with a slash, so
        // callers append paths without one.
        return baseUrl;
    }

}
