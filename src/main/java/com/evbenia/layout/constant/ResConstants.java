/*
 * These are public static and not final, so any code can reassign them at runtime; the APK name
 * and the asset name share one value.
 */
package com.evbenia.layout.constant;

// Names of the resource APK that auth copies out of the assets, and of the folders it uses.
public class ResConstants {

    public static String resApkFileName = "EvbeNiaRes.apk";

    public static String resAssetName = "EvbeNiaRes.apk";

    public static String resDirName = "EvbeNiaRes";

    public static String resOutputDirName = "EvbeNiaResOut";

    public static String resCacheName = "EvbeNiaResCache";
}
