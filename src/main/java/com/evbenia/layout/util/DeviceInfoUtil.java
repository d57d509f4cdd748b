/*
 * Static helpers that read device facts and drive the keyboard for callers that hold a Context.
 * They cover identifiers (device id, wlan0 MAC, phone number, ANDROID_ID), a normalised UI
 * language code, Activity lookup through ContextWrapper chains, soft keyboard show and hide, model
 * and brand checks, and process or foreground state from ActivityManager. The methods share no
 * state and may be called in any order. Most of them turn failures into fallback values rather
 * than exceptions.
 */
package com.evbenia.layout.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pudding.log.Logger;
import com.pudding.phone.DeviceUtil;
import com.ylwl.fixpatch.AntilazyLoad;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 设备信息类
 */
public class DeviceInfoUtil {

    public DeviceInfoUtil() {
        // This branch never runs because Boolean.FALSE unboxes to false.
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * 获取设备ID
     *
     * @param context 上下文
     * @return 返回手机设备ID
     */
    public static String getDeviceId(Context context){
        return DeviceUtil.getUniqueDeviceId(context);
    }

    /**
     * 获取无线网卡MAC地址
     *
     * @param context 上下文
     * @return MAC地址
     */
    public static String getMacAddress(Context context) {

        // This placeholder is returned when no interface is named wlan0 or when anything in the
        // lookup throws, because the catch below swallows it.
        String mac = "02:00:00:00:00:00";
        try {

            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if ("wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    byte[] macAddrBytes = networkInterface.getHardwareAddress();
                    // A wlan0 interface without a hardware address yields an empty string, not the
                    // placeholder.
                    if (macAddrBytes == null) {
                        return "";
                    }
                    StringBuilder address = new StringBuilder();
                    for (byte b : macAddrBytes) {
                        // For a byte, %02X prints two uppercase hex digits of its unsigned value,
                        // so (byte) -1 becomes "FF:".
                        address.append(String.format("%02X:", b));
                    }
                    // This removes the trailing colon, so six bytes give "AA:BB:CC:DD:EE:FF". An
                    // empty address array gives "".
                    if (address.length() > 0) {
                        address.deleteCharAt(address.length() - 1);
                    }
                    return address.toString();
                }
            }
        } catch (Exception ex) {
        }

        return mac;
    }

    /**
     * 获取SIM卡手机号码
     *
     * @param context 上下文
     * @return 手机号
     */
    public static String getPhoneNumber(Context context) {

        TelephonyManager phoneMgr = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = "";
        try {
            // Without permission, getLine1Number throws SecurityException and the method returns
            // "". The call itself may also return null or an empty string.
            number = phoneMgr.getLine1Number();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * 获取AndroidId 相当于此设备的识别码
     *
     * @param context 上下文
     * @return android Id
     */
    public static String getAndroidId(Context context) {

        // The value is read through Settings.System, using the Secure ANDROID_ID key name.
        return Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取系统语言环境信息
     *
     * @param context 上下文
     * @return 系统语言
     */
    public static String getSystemLanguage(Context context) {
        // The result is always one of "zh", "zh-TW", "en" or "ko_KR", and any other language falls
        // back to "zh".
        String languageInfo = null;
        String language = null;
        String location = null;
        Locale locale = null;
        // A null context falls back to the JVM default locale.
        if (context == null) {
            locale = Locale.getDefault();
            language = Locale.getDefault().getLanguage();
            location = Locale.getDefault().getCountry();
        } else {
            // On Android N and later, the first entry of the system LocaleList is used and the
            // context's own configuration is ignored. The loop only logs every entry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = LocaleList.getDefault();
                for (int i=0;i<localeList.size();i++) {
                    Locale listedLocale = localeList.get(i);
                    Logger.i("系统语言列表：language=" + listedLocale.getLanguage()
                            + "&country=" + listedLocale.getCountry());
                }
                locale = localeList.get(0);
                language = localeList.get(0).getLanguage();
                location = localeList.get(0).getCountry();
            } else {
                locale = context.getResources().getConfiguration().locale;
                language = context.getResources().getConfiguration().locale.getLanguage();
                location = context.getResources().getConfiguration().locale.getCountry();
            }
        }

        // A locale that lacks either a language or a country, such as plain "zh", goes straight to
        // "zh".
        if (TextUtils.isEmpty(language) || TextUtils.isEmpty(location)) {
            languageInfo = "zh";
        } else {
            //1.打印系统语言
            Logger.i("系统语言情况：language=" + language + "&context=" + context);
            //2.系统语言中文，判断地区
            if ("zh".equals(language.toLowerCase())) {
                //3.判断系统版本，兼容繁体中文
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A script subtag decides first: "zh-Hans-HK" gives "zh" and "zh-Hant-CN"
                    // gives "zh-TW".
                    if (locale.toLanguageTag().contains("zh-Hans")) {
                        languageInfo = "zh";
                    } else if (locale.toLanguageTag().contains("zh-Hant")) {
                        languageInfo = "zh-TW";
                    }
                }
                // Without a script subtag, only CN and SG map to simplified. So "zh-CN" gives
                // "zh", while "zh-HK" and "zh-TW" give "zh-TW".
                if (languageInfo == null) {
                    //判断中国大陆地区、新加坡
                    if (!TextUtils.isEmpty(location) &&
                            ("CN".equals(location.toUpperCase()) || "SG".equals(location.toUpperCase()))) {
                        languageInfo = "zh";
                    } else {
                        languageInfo = "zh-TW";
                    }
                }
            } else {
                //判断是否是英语
                if("en".equals(language.toLowerCase())){
                    languageInfo = "en";
                }
                //判断是否是韩文语言
                else if("ko".equals(language.toLowerCase())){
                    languageInfo="ko_KR";
                }else{
                    languageInfo = "zh";
                }
            }

        }

        return languageInfo;
    }

    /**
     * （递归）获取当前页面的Activity
     *
     * @param context 上下文环境
     */
    public static Activity getActivity(Context context) {
        // This walks down the ContextWrapper chain until it finds an Activity. An Application, or
        // any chain whose innermost base is not an Activity, ends in null.
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return ((Activity) context);
        }

        if (context instanceof ContextWrapper) {
            //InputMethodService也是Context实例类
            return getActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    /**
     * 跳出软键盘(在mContext控制软键盘)
     *
     * @param mContext 上下文
     * @param mText    输入文本框
     */
    public static void showSoftInput(Context mContext, View mText) {
        if (mText != null) {
            // Focus is requested before showSoftInput, because the input method shows only for the
            // focused view. SHOW_IMPLICIT lets the system decline.
            mText.requestFocus();

            InputMethodManager inputMethodManager = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(mText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 收起软键盘
     *
     * @param mContext 上下文
     * @param mText    输入文本框
     */
    public static void hideSoftInput(Context mContext, View mText) {
        if (mText != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden through the view's window token. A view that is not attached
            // has no token to pass.
            inputMethodManager.hideSoftInputFromWindow(mText.getWindowToken(), 0);
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL.trim();
    }

    //获取手机android sdk版本
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    //判断系统是否在honeycomb or later or not
    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    //判断是否三星设备
    public static boolean isSamsungDevice() {
        String model = Build.MODEL.toLowerCase();
        String brand = Build.BRAND.toLowerCase();
        // Both values are lowercased first, so a model such as "SM-G991B" matches through "sm-"
        // even when the brand string differs.
        return model.indexOf("sm-") >= 0 || brand.indexOf("samsung") >= 0;
    }

    /**
     * Names must match exactly, and the scan stops at the first match.
     */
    public static boolean isProcessRunning(Context context, String processName) {

        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(processName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }


    /**
     * 判断App是否在后台
     *
     * @param context 上下文
     * @return 是否在后台
     */
    public static boolean isBackground(Context context) {
        // The app counts as background unless one of the checks below finds its package in the
        // foreground.
        boolean isBackground = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Above API 20, the app is foreground when any process with IMPORTANCE_FOREGROUND lists
        // this package in pkgList.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : runningAppProcessInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            //判断是否在前台
                            isBackground = false;
                        }
                    }
                }
            }
        }else{
            // On API 20 and lower, only the top activity of the most recent task is compared with
            // this package.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            ComponentName currentTopActivity = tasks.get(0).topActivity;
            if (currentTopActivity.getPackageName().equals(context.getPackageName())) {
                //判断是否在前台
                isBackground = false;
            }
        }
        return isBackground;
    }
}
