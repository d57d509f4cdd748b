package com.pudding;

import android.content.Context;
import android.os.Build;

import com.pudding.log.Logger;

/**
 * Stand-in for the outside SDK core: the log switch, the resource loader set-up (the stand-in
 * loader reads the app's own resources, so it only records what it is given) and an emulator
 * check on the Build fields.
 */
public class PUDApi {
    private static String resApkPath;
    private static String resPackageName;

    public static void initLog(Context context, boolean writeFile, boolean debug) {
        Logger.setEnabled(debug);
    }

    public static void initResLoader(Context context, String apkPath, String packageName, String md5,
                                     boolean checkMd5, String outputDir, String cacheDir) {
        resApkPath = apkPath;
        resPackageName = packageName;
        Logger.i("res loader: " + apkPath + " " + packageName);
    }

    public static boolean isSimulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }
}
