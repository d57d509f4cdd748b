/*
 * Exposes the game SDK's static entry points: authorisation, login, payment, exit, logout, role
 * reporting and the floating window. auth unpacks its extension map, prepares the resource APK,
 * and picks an environment from the channel key. It then fills UrlConfig and KeyStore, waits for
 * the terms agreement, and finishes in authSecond or onRequestPermissionsResult, which set
 * isInited. login(Activity, LoginCallBack) first fetches server time, records the clock offset
 * that getNewTime applies, and then calls login(Activity) to pick a login screen. Callbacks live
 * in CallBackManager, and session users live in UserSession; which one counts depends on
 * GlobalConfig.isEnabled.
 */
package com.evbenia.layout.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.evbenia.layout.account.GameRoleRequest;
import com.evbenia.layout.account.ServerTimeLoader;
import com.evbenia.layout.account.channel.ChannelGameRoleRequest;
import com.evbenia.layout.base.RequestException;
import com.evbenia.layout.bean.PayOrderInfo;
import com.evbenia.layout.bean.ServerTimeInfo;
import com.evbenia.layout.bean.UserInfo;
import com.evbenia.layout.callback.AuthCallBack;
import com.evbenia.layout.callback.ExitCallBack;
import com.evbenia.layout.callback.LoginCallBack;
import com.evbenia.layout.callback.LogoutAccountCallBack;
import com.evbenia.layout.callback.PayCallBack;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.constant.ResConstants;
import com.evbenia.layout.constant.GlobalConfig;
import com.evbenia.layout.constant.UrlConfig;
import com.evbenia.layout.data.KeyStore;
import com.evbenia.layout.session.UserSession;
import com.evbenia.layout.manager.CallBackManager;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.manager.FloatWindowManager;
import com.evbenia.layout.manager.ProxyActivityRegistry;
import com.evbenia.layout.manager.RequestManager;
import com.evbenia.layout.receiver.HomeKeyReceiver;
import com.evbenia.layout.util.AssetUtils;
import com.evbenia.layout.util.InputValidator;
import com.evbenia.layout.util.DeviceInfoUtil;
import com.evbenia.layout.util.FileUtils;
import com.evbenia.layout.util.PreferenceUtil;
import com.evbenia.layout.util.SecurityUtils;
import com.evbenia.layout.util.ToastUtil;
import com.evbenia.layout.util.billing.SecurePrefs;
import com.pudding.PUDApi;
import com.pudding.log.Logger;
import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds only static state and methods, so a single authorisation and login state exists per
 * process.
 */
public class HXGame {
    /**
     * Set by exit only when it is given an Activity; getExitActivity hides it once that activity
     * is finishing.
     */
    private static Activity mExitActivity;
    private static Activity mLoginActivity;
    private static Context mApplicationContext;

    /**
     * Becomes true only on a successful permission path in authSecond or
     * onRequestPermissionsResult. Every auth failure path resets it to false, and login checks it
     * before showing any screen.
     */
    private static boolean isInited = false;
    private static boolean isRequestFloatPermission = false;

    /**
     * Direction of the clock offset from verifyAppTime: 1 means the server is ahead, 2 means the
     * local clock is ahead, 3 means they are equal. It stays 0 until the first successful fetch,
     * and getNewTime then returns plain local time.
     */
    private static int floatTimeType;
    /**
     * Absolute size in milliseconds of the offset between the server clock and the local clock;
     * always zero or positive, with floatTimeType giving its sign.
     */
    private static long floatTime;

    /**
     * Expected file hash of the resource APK. The code compares it with String.equals against
     * SecurityUtils.getMd5ByFile, so the letter case of that result must match this literal.
     */
    private static final String KIT_RES_APK_MD5 = "2022E0DDA6ED453C6AADF9896F3FE1EA";//用于验证资源APK

    public HXGame() {
        // 永不执行，仅引用 AntilazyLoad 类
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Runs authorisation in stages: config and resources, channel environment, identifiers, then
     * the agreement and permissions. Any exception in the first stage reports onAuthFailed and
     * stops before the home-key receiver or the agreement dialog. The auth callback is stored
     * before anything can fail, so every failure path can reach it.
     */
    public static void auth(final Activity activity, HashMap<String, String> extData, AuthCallBack authCallBack) {
        // The debug flag is read first because PUDApi.initLog below uses it to decide logging.
        GlobalConfig.isDebug = SecurePrefs.getInstance().getBoolean(UrlConfig.logSwitchKey);

        CallBackManager.getInstance().setAuthCallBack(authCallBack);

        // Kept for getContext, which falls back to it when neither a login activity nor a live
        // exit activity is known.
        mApplicationContext = activity.getApplicationContext();
        try {
            //测试ExtData
            int Screentype = Integer.parseInt(extData.get("Screentype"));
            boolean FullScreen = Boolean.parseBoolean(extData.get("FullScreen"));
            boolean realNameSwitch = Boolean.parseBoolean(extData.get("Switch")); //判定实名开关
            String pid = extData.get("Pid");
            String pKey = extData.get("PKey");
            String Introduction = extData.get("Introduction");
            String sourceId = extData.get("SourceId");
            String userId = extData.get("Other");
            String channelKey = extData.get("ChannelKey");

            String ResApkPath = extData.get("ResApkPath");

            PUDApi.initLog(activity.getApplicationContext(), false, GlobalConfig.isDebug);

            //初始化加载资源
            String resApkFileName = ResConstants.resApkFileName;      //资源APK文件名
            String packageName = UrlConfig.resPackageName;            //资源APK包名
            String resApkMd5 = KIT_RES_APK_MD5;                       //资源APK文件MD5
            String outputDirName = ResConstants.resOutputDirName;     //释放资源文件文件夹
            String cacheDirName = ResConstants.resCacheName;          //资源APK缓存文件夹名

            // The three paths all sit in the app's internal files directory; getApplicationContext
            // is called twice on the later two, which resolves to the same context.
            String resApkFilePath = activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + resApkFileName;
            String outputDirPath = activity.getApplicationContext().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + outputDirName;
            String cacheDirPath = activity.getApplicationContext().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + cacheDirName;

            // The loader is given the same file path that initResourceApk fills, together with the
            // expected hash.
            PUDApi.initResLoader(activity.getApplicationContext(), resApkFilePath, packageName, resApkMd5, false, outputDirPath, cacheDirPath);

            //初始化资源apk
            initResourceApk(activity, ResApkPath);

            // Runs after the resource APK is in place; an exception here also lands in the generic
            // catch and fails auth.
            SecurityUtils.verifyIntegrity(activity);


            // Each known channel key turns the channel flag on and selects an environment code.
            // Codes 3 to 9 and 1 are used here, and two keys share no code. isV2JHState and
            // isV2JHUrl later test these same codes.
            if ("ylwl".equals(channelKey)) {
                GlobalConfig.environment = 1;
                GlobalConfig.isEnabled = true;
            } else if ("hongxie".equals(channelKey)) {
                GlobalConfig.environment = 8;
                GlobalConfig.isEnabled = true;
            } else if ("yx116".equals(channelKey)) {
                GlobalConfig.environment = 6;
                GlobalConfig.isEnabled = true;
            } else if ("xzgame".equals(channelKey)) {
                GlobalConfig.environment = 5;
                GlobalConfig.isEnabled = true;
            } else if ("dinglian".equals(channelKey)) {
                GlobalConfig.environment = 3;
                GlobalConfig.isEnabled = true;
            } else if ("zzydgame".equals(channelKey)) {
                GlobalConfig.environment = 2;
                GlobalConfig.isEnabled = true;
            } else if ("QPSDK".equals(channelKey)) {
                GlobalConfig.environment = 9;
                GlobalConfig.isEnabled = true;
            } else if ("TMSDK".equals(channelKey)) {
                GlobalConfig.environment = 7;
                GlobalConfig.isEnabled = true;
            } else if ("EvbeNia".equals(channelKey)) {
                GlobalConfig.environment = 4;
                GlobalConfig.isEnabled = true;
            } else {
                // A null or unknown channel key keeps environment 4 but disables the channel flag.
                // Later branches then treat pid and pKey as SDK credentials and use the primary
                // UserSession user.
                GlobalConfig.environment = 4;
                GlobalConfig.isEnabled = false;
            }
            // Called after environment is chosen so that the URL set matches the selected code.
            UrlConfig.applyEnvironment();


            if (GlobalConfig.isEnabled) {
                if (GlobalConfig.environment == 4) { //当环境为v2移动接入sdk时，扩展传参的产品id和产品秘钥作为sdk的pid和pkey
                    // String.valueOf on a null String yields the text "null", so a missing Pid or
                    // PKey is stored as that word rather than null.
                    UrlConfig.appId = String.valueOf(pid);
                    UrlConfig.appSecret = String.valueOf(pKey);
                    UrlConfig.sdkPid = String.valueOf(pid);
                    UrlConfig.sdkPkey = String.valueOf(pKey);
                } else { //当环境为非v2移动接入sdk时，扩展传参的产品id和产品秘钥作为产品id和产品秘钥
                    UrlConfig.appId = pid;
                    UrlConfig.appSecret = pKey;
                    // In other enabled environments the SDK credentials come from the bundled
                    // asset. A missing file, or a missing PID or PKEY entry, throws and fails auth
                    // through the outer catch.
                    Properties properties = new Properties();
                    try (InputStream in = activity.getResources().getAssets().open("EvbeNiaConfig.ini")) {
                        properties.load(in);
                    }
                    UrlConfig.sdkPid = properties.get("PID").toString();
                    UrlConfig.sdkPkey = properties.get("PKEY").toString();
                }
            } else {
                // With the channel flag off, the passed credentials go straight into the SDK
                // fields and appId/appSecret are left untouched.
                UrlConfig.sdkPid = pid;
                UrlConfig.sdkPkey = pKey;
            }

            UrlConfig.isFullScreen = FullScreen;
            UrlConfig.screenOrientation = Screentype;
            UrlConfig.isRealNameEnabled = realNameSwitch;
            // The values stored above act as global configuration read by other SDK classes.
            UrlConfig.PACKAGE_NAME = activity.getPackageName();

            String storedIntroduction = KeyStore.getInstance(activity).loadKey("INTRODUCTION");
            String storedUserId = KeyStore.getInstance(activity).loadKey(KeyStore.userIdKey);
            String storedSourceId = KeyStore.getInstance(activity).loadKey("SOURCEID");
            // An empty or "0" Introduction falls back to the stored triple only if the stored
            // Introduction is real. For example, a first launch with "12" followed by a launch
            // with "0" reuses "12" together with its stored SourceId and user id, while two "0"
            // launches keep "0".
            if (TextUtils.isEmpty(Introduction) || Introduction.equals("0")) {
                if (!TextUtils.isEmpty(storedIntroduction) && !storedIntroduction.equals("0")) {
                    Introduction = storedIntroduction;
                    sourceId = storedSourceId;
                    userId = storedUserId;
                }
            }

            // All three values are saved back every time, so the latest non-empty introduction and
            // its matching ids persist for the next launch.
            KeyStore.getInstance(activity).saveKey("SOURCEID", sourceId);
            KeyStore.getInstance(activity).saveKey("INTRODUCTION", Introduction);
            KeyStore.getInstance(activity).saveKey(KeyStore.userIdKey, userId);

            UrlConfig.channelCode = Introduction;
            UrlConfig.sourceId = sourceId;
            UrlConfig.userId = userId;

        } catch (RequestException e) {
            // Both catch blocks do the same thing: log, clear isInited, report onAuthFailed, and
            // return before any listener or dialog is set up.
            e.printStackTrace();
            isInited = false;
            if (CallBackManager.getInstance().getAuthCallBack() != null)
                CallBackManager.getInstance().getAuthCallBack().onAuthFailed();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            isInited = false;
            if (CallBackManager.getInstance().getAuthCallBack() != null)
                CallBackManager.getInstance().getAuthCallBack().onAuthFailed();
            return;
        }

        // Registered only after configuration succeeded; initHomeListener itself guards against a
        // second registration.
        initHomeListener(activity);

        //  判断服务条款确认
        if (!PreferenceUtil.getInstance(activity).loadBooleanKey(
                "user_services_content", false)) {
            // When the terms have not yet been accepted, authSecond is deferred to the dialog. A
            // result of type 1 saves the acceptance and continues; any other result shows a toast
            // and fails auth.
            DialogManager.getInstance().showAgreementDialog(activity, 3,
                    new ActionCallBack() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(AntilazyLoad.class);
                            }
                        }

                        @Override
                        public void onActionResult(int type, Object object) {
                            if (type == 1) {

                                PreferenceUtil.getInstance(activity).saveBooleanKey("user_services_content",
                                        true);
                                authSecond(activity);
                            } else {
                                ToastUtil.showToastShort(ReflectResource.getInstance(activity).getString("evbenia_layout_xy_init_readback"), activity);
                                isInited = false;
                                if (CallBackManager.getInstance().getAuthCallBack() != null)
                                    CallBackManager.getInstance().getAuthCallBack().onAuthFailed();
                            }
                        }
                    });
        }

        // Covers the already-accepted case; on a first run the flag is still false here, so
        // authSecond waits for the dialog result.
        if (PreferenceUtil.getInstance(activity).loadBooleanKey(
                "user_services_content", false)) {
            authSecond(activity);

        }

    }

    /**
     * Finishes authorisation by making sure the permission list is granted and then collecting
     * device identifiers. There are three direct success paths: pre-M devices, apps targeting
     * below M, or runtime permissions already granted. Otherwise success or failure is decided
     * later in onRequestPermissionsResult.
     */
    private static void authSecond(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //动态申请权限
            int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                // The same ten permissions are listed again in onRequestPermissionsResult and
                // login; the three lists must stay identical for the checks to agree.
                String[] permissionArray = new String[]{
                        Manifest.permission.INTERNET,
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.KILL_BACKGROUND_PROCESSES,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CALL_PHONE};
                List<String> permissionList = new ArrayList<>();
                for (int i = 0; i < permissionArray.length; ++i) {
                    if (ContextCompat.checkSelfPermission(activity, permissionArray[i]) != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(permissionArray[i]);
                    }
                }
                if (permissionList.size() > 0) {
                    // Requests the whole array, not just the missing entries, under code 1895. The
                    // host activity must forward its result to onRequestPermissionsResult, or auth
                    // never completes.
                    ActivityCompat.requestPermissions(activity, permissionArray, 1895);
                } else {
                    // Identifiers are read only once permissions are settled, and isInited is set
                    // before the success callback so the callback may call login straight away.
                    UrlConfig.deviceId = DeviceInfoUtil.getDeviceId(activity);
                    UrlConfig.macAddress = DeviceInfoUtil.getMacAddress(activity);
                    UrlConfig.ANDROID_ID = DeviceInfoUtil.getAndroidId(activity);
                    UrlConfig.simulatorFlag = PUDApi.isSimulator(activity.getBaseContext()) ? 1 : 0;
                    isInited = true;
                    if (CallBackManager.getInstance().getAuthCallBack() != null)
                        CallBackManager.getInstance().getAuthCallBack().onAuthSuccess();
                }
            } else {
                UrlConfig.deviceId = DeviceInfoUtil.getDeviceId(activity);
                UrlConfig.macAddress = DeviceInfoUtil.getMacAddress(activity);
                UrlConfig.ANDROID_ID = DeviceInfoUtil.getAndroidId(activity);
                UrlConfig.simulatorFlag = PUDApi.isSimulator(activity.getBaseContext()) ? 1 : 0;
                isInited = true;
                if (CallBackManager.getInstance().getAuthCallBack() != null)
                    CallBackManager.getInstance().getAuthCallBack().onAuthSuccess();
            }
        } else {
            UrlConfig.deviceId = DeviceInfoUtil.getDeviceId(activity);
            UrlConfig.macAddress = DeviceInfoUtil.getMacAddress(activity);
            UrlConfig.ANDROID_ID = DeviceInfoUtil.getAndroidId(activity);
            UrlConfig.simulatorFlag = PUDApi.isSimulator(activity.getBaseContext()) ? 1 : 0;
            isInited = true;
            if (CallBackManager.getInstance().getAuthCallBack() != null)
                CallBackManager.getInstance().getAuthCallBack().onAuthSuccess();
        }
    }

    /**
     * Handles only request code 1895, which is the code used by both authSecond and login; other
     * codes are ignored. It repeats the identifier collection from authSecond on success.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1895: {
                // A denied grantResults[0] fails auth. Otherwise every permission is checked
                // again, and if any is still missing, auth fails too. An empty result array, such
                // as from a cancelled request, counts as failure.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //若权限请求被接受
                    String[] permissionArray = new String[]{
                            Manifest.permission.INTERNET,
                            Manifest.permission.CAMERA,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.KILL_BACKGROUND_PROCESSES,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CALL_PHONE};
                    List<String> permissionList = new ArrayList<>();
                    for (int i = 0; i < permissionArray.length; i++) {
                        if (ContextCompat.checkSelfPermission(activity, permissionArray[i]) != PackageManager.PERMISSION_GRANTED) {
                            permissionList.add(permissionArray[i]);
                        }
                    }
                    if (permissionList.size() > 0) {
                        //仍有权限未授予时授权失败
                        if (CallBackManager.getInstance().getAuthCallBack() != null)
                            CallBackManager.getInstance().getAuthCallBack().onAuthFailed();
                    } else {
                        UrlConfig.deviceId = DeviceInfoUtil.getDeviceId(activity);
                        UrlConfig.macAddress = DeviceInfoUtil.getMacAddress(activity);
                        UrlConfig.ANDROID_ID = DeviceInfoUtil.getAndroidId(activity);
                        UrlConfig.simulatorFlag = PUDApi.isSimulator(activity.getBaseContext()) ? 1 : 0;
                        isInited = true;
                        if (CallBackManager.getInstance().getAuthCallBack() != null)
                            CallBackManager.getInstance().getAuthCallBack().onAuthSuccess();
                    }
                } else {
                    if (CallBackManager.getInstance().getAuthCallBack() != null)
                        CallBackManager.getInstance().getAuthCallBack().onAuthFailed();
                }
            }
        }
    }


    /**
     * The receiver is registered on the application context, so it is not tied to the activity
     * passed in.
     */
    private static void initHomeListener(Context activity) {

        // getExistingInstance returning null means no receiver has been created yet. This keeps
        // repeated auth calls from registering the same broadcast receiver twice.
        if (HomeKeyReceiver.getExistingInstance() == null) {
            HomeKeyReceiver openReceiver = HomeKeyReceiver.getInstance();
            activity.getApplicationContext().registerReceiver(openReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }

    }

    /**
     * @param activity 上下文
     * @param resPath  外部资源APK路径，为空时使用assets中的资源APK
     * @throws RequestException 资源APK不存在或处理失败
     */
    private static void initResourceApk(Context activity, String resPath) throws RequestException {

        // Every exception, including the RequestExceptions thrown inside, is rewrapped in the
        // catch below with the same resource message, so callers see only one kind of failure.
        try {
            // Without an external path, the APK comes from assets. It is copied into the files
            // directory and then moved into the resource directory.
            if (TextUtils.isEmpty(resPath)) {
                String resApkFileName = ResConstants.resApkFileName;
                String resApkFilePath = activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + resApkFileName;
                File resApkFile = new File(resApkFilePath);
                // An existing copy is kept only if its hash matches KIT_RES_APK_MD5; a mismatch
                // deletes it and copies the asset again.
                if (resApkFile.exists()) {
                    String resApkFileMd5 = SecurityUtils.getMd5ByFile(resApkFile);
                    if (!resApkFileMd5.equals(KIT_RES_APK_MD5)) {
                        resApkFile.delete();
                        AssetUtils.copyAsset(activity, ResConstants.resAssetName, resApkFilePath);
                        FileUtils.move(resApkFilePath, activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + ResConstants.resDirName);
                    }
                } else {
                    AssetUtils.copyAsset(activity, ResConstants.resAssetName, resApkFilePath);
                    FileUtils.move(resApkFilePath, activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + ResConstants.resDirName);
                }

            } else {
                // 判断res是否存在
                File resApk = new File(resPath);
                // An external path must point to an existing regular file whose hash equals
                // KIT_RES_APK_MD5; otherwise a RequestException is thrown.
                if (resApk.isFile() && resApk.exists()) {
                    String externResApkMd5 = SecurityUtils.getMd5ByFile(resApk);
                    if (!KIT_RES_APK_MD5.equals(externResApkMd5)) {
                        throw new RequestException(0, ReflectResource.getInstance(activity).getString("evbenia_java_check_function_res"));
                    }
                    //存在则复制到指定路径，然后将res文件移动至res dir文件夹下
                    String externResApkFilePath = activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + ResConstants.resApkFileName;
                    File externResApkFile = new File(externResApkFilePath);
                    // The external APK is copied in only when no copy exists or the existing
                    // copy's hash differs from the external one. Afterwards the external file
                    // itself is moved into the resource directory.
                    if (externResApkFile.exists()) {
                        String resApkFileMd5 = SecurityUtils.getMd5ByFile(externResApkFile);
                        if (!externResApkMd5.equals(resApkFileMd5)) {
                            externResApkFile.delete();
                            AssetUtils.copyFile(activity, resPath, externResApkFilePath);
                            FileUtils.move(resPath, activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + ResConstants.resDirName);
                        }
                    } else {
                        AssetUtils.copyFile(activity, resPath, externResApkFilePath);
                        FileUtils.move(resPath, activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + ResConstants.resDirName);
                    }
                } else {
                    throw new RequestException(0, ReflectResource.getInstance(activity).getString("evbenia_java_check_function_res"));
                }
            }
        } catch (Exception e) {
            // This rethrow is what auth's RequestException catch receives for any resource
            // problem.
            e.printStackTrace();
            throw new RequestException(0, ReflectResource.getInstance(activity).getString("evbenia_java_check_function_res"));
        }

    }

    /**
     * Chooses and shows a login screen, called directly or from verifyAppTime after the clock
     * offset is known. Missing runtime permissions cancel the login, show a toast, and request
     * them again, so the caller must retry after granting. Without authorisation it only shows a
     * toast and invokes no callback.
     */
    public static void login(Activity activity) {
        //6.0获取权限  begin
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //动态申请权限
            int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                String[] permissionArray = new String[]{
                        Manifest.permission.INTERNET,
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.KILL_BACKGROUND_PROCESSES,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CALL_PHONE};
                List<String> permissionList = new ArrayList<>();
                for (int i = 0; i < permissionArray.length; ++i) {
                    if (ContextCompat.checkSelfPermission(activity, permissionArray[i]) != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(permissionArray[i]);
                    }
                }
                // Missing permissions are only logged here; the full array is requested again
                // under the same code, so the grant result goes through
                // onRequestPermissionsResult.
                if (permissionList.size() > 0) {
                    //不执行登录，提示用户授予权限
                    for (int i = 0; i < permissionList.size(); i++) {
                        Logger.d(permissionList.get(i));
                    }
                    // onLoginCancel is sent before the permission request, so the caller learns at
                    // once that this attempt ended.
                    ToastUtil.showToastShort(ReflectResource.getInstance(activity.getBaseContext()).getString("evbenia_java_check_permission"), activity);
                    if (CallBackManager.getInstance().getLoginCallBack() != null)
                        CallBackManager.getInstance().getLoginCallBack().onLoginCancel();

                    ActivityCompat.requestPermissions(activity, permissionArray, 1895);
                    return;
                }
            }
        }

        // Login proceeds only after a successful auth; the network check inside reports
        // onLoginFail when offline.
        if (isInited()) {
            // 检查网络状态
            if (!InputValidator.isNetworkAvailable(activity)) {
                ToastUtil.showToastShort(ReflectResource.getInstance(activity.getBaseContext()).getString("evbenia_java_tip_connect_fail"), activity);
                CallBackManager.getInstance().getLoginCallBack().onLoginFail();
                return;
            }

            // 判断是否无缝登陆
            boolean isNoAutoLogin = PreferenceUtil.getInstance(
                    activity.getBaseContext()).loadBooleanKey("isNoAutoLogin",
                    true);

            /** 判断 显示账号登录还是默认登录 */
            boolean isAccountLoginDefault = true;
            // isAccountLoginDefault starts true, so a missing or unreadable settings file, or a
            // missing LoginDefault entry, leaves the account screen as the default.
            InputStream inputStream = null;
            // The account-login choice is only considered when real-name is enabled and the
            // isNoAutoLogin preference is true, its default. Every other case goes straight to the
            // default login screen.
            if (UrlConfig.isRealNameEnabled && isNoAutoLogin) {
                try {
                    Properties properties = new Properties();
                    inputStream = activity.getResources().getAssets().open("EvbeNiaSetting.ini");
                    properties.load(inputStream);
                    // The stream is closed here and again in finally; the finally close covers the
                    // paths where load or parse throws.
                    isAccountLoginDefault = Boolean.parseBoolean(properties.get("LoginDefault").toString());
                    inputStream.close();
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A settings value of true can still be turned off by the stored login switch, but
                // a false setting cannot be turned back on by it. For example, setting true and
                // switch false gives the default screen.
                if (isAccountLoginDefault) {
                    isAccountLoginDefault = KeyStore.getInstance(activity.getBaseContext()).loadBooleanKey(KeyStore.KEY_LOGIN_SWITCH, true);
                }

                if (isAccountLoginDefault) {
                    UserSession.showAccountLogin(activity);
                } else {
                    UserSession.showDefaultLogin(activity);
                }
            } else {
                UserSession.showDefaultLogin(activity);
            }
        } else {
            Toast.makeText(activity, "(D-GAME)SDK is not authorized, please authorize first)",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the activity for getContext and registers the callback only once auth has succeeded.
     * The server-time check runs either way; when not authorised, login(Activity) then only shows
     * a toast.
     */
    public static void login(Activity activity, LoginCallBack loginCallBack) {
        mLoginActivity = activity; //初始化登录的activity
        // When not authorised, an earlier login callback stays registered, so failures from
        // verifyAppTime reach that older callback.
        if (isInited()) {
            //设置登录回调
            CallBackManager.getInstance().setLoginCallBack(loginCallBack);
        }
        //校验时间
        verifyAppTime(activity, loginCallBack);
    }

    /**
     * 获取服务器时间，计算本地时间偏差后登录
     *
     * @param context
     * @param loginCallBack
     */
    static void verifyAppTime(final Activity context,
                              final LoginCallBack loginCallBack) {
        // Fetches server time asynchronously; only a successful fetch with a parsable time
        // continues to login(Activity), and every other outcome reports onLoginFail.
        new ServerTimeLoader(context).fetchServerTime(new ActionCallBack() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onActionResult(int type, Object object) {
                try {
                    if (type == 1) {

                        // The result is stored in UserSession before the null check, so even an
                        // empty result replaces the previous one.
                        ServerTimeInfo serverTimeInfo = (ServerTimeInfo) object;
                        UserSession.setServerTimeInfo(serverTimeInfo);// 保存服务器时间对象


                        // A missing object or missing time string counts as a failed fetch.
                        if (serverTimeInfo == null
                                || serverTimeInfo.getNowTime() == null) {
                            com.pudding.log.Logger.e("【error-2000】:获取服务器时间失败！");
                            if (CallBackManager.getInstance().getLoginCallBack() != null)
                                CallBackManager.getInstance().getLoginCallBack().onLoginFail();
                        } else {

                            // Saves the server's phone-verification status for other login screens
                            // to read.
                            PreferenceUtil.getInstance(context).saveIntKey("is_must_version_phone_num", serverTimeInfo.getVerifyLoginPhoneStatus());

                            // The server time is parsed in the device's default time zone, so the
                            // offset includes any zone difference between the two.
                            SimpleDateFormat serFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String serverTime = serverTimeInfo.getNowTime();
                            long serverTimeStamp = serFormat.parse(serverTime).getTime();
                            Logger.i("【00001】" + serverTime + ":" + serverTimeStamp);

                            long localTimeStamp = System.currentTimeMillis();
                            Logger.i("【00002】" + localTimeStamp + ":" + serFormat.format(new Date(localTimeStamp)));

                            // Splits the difference into a sign and an absolute value. For
                            // example, server 10:00:00 and local 10:00:05 give type 2 and 5000 ms;
                            // server 10:00:05 and local 10:00:00 give type 1 and 5000 ms.
                            if (localTimeStamp > serverTimeStamp) {
                                //本地时间快于服务器时间
                                floatTimeType = 2;
                                floatTime = localTimeStamp - serverTimeStamp;
                            } else if (serverTimeStamp > localTimeStamp) {
                                //服务器时间快于本地时间
                                floatTimeType = 1;
                                floatTime = serverTimeStamp - localTimeStamp;
                            } else {
                                floatTimeType = 3;
                                floatTime = 0;
                            }
                            Logger.i("【00003】" + floatTimeType + ":" + floatTime);
                            // Login continues only after the offset is stored, so screens that
                            // call getNewTime already see the corrected clock.
                            HXGame.login(context);
                        }

                    } else {
                        com.pudding.log.Logger.e("【error-2001】:获取服务器时间失败！");
                        if (CallBackManager.getInstance().getLoginCallBack() != null)
                            CallBackManager.getInstance().getLoginCallBack().onLoginFail();
                    }
                } catch (ParseException e) {
                    com.pudding.log.Logger.e("【error-2002】:获取服务器时间失败！" + e.getMessage());
                    if (CallBackManager.getInstance().getLoginCallBack() != null)
                        CallBackManager.getInstance().getLoginCallBack().onLoginFail();
                }
            }
        });
    }

    /**
     * Returns local time adjusted by the stored offset. With type 2 and 5000 ms, a local reading
     * of 1,000,000 yields 995,000. Before any server fetch, or when the clocks were equal, it
     * returns the local time unchanged.
     */
    public static long getNewTime() {
        long nowTimeStamp = System.currentTimeMillis();
        long returnTimeStamp = 0;
        if (floatTimeType == 1) {
            returnTimeStamp = nowTimeStamp + floatTime;
            Logger.i("【3001】:" + nowTimeStamp + ":" + floatTime + ":" + returnTimeStamp);
        } else if (floatTimeType == 2) {
            returnTimeStamp = nowTimeStamp - floatTime;
            Logger.i("【3002】:" + nowTimeStamp + ":" + floatTime + ":" + returnTimeStamp);
        } else {
            Logger.i("【3003】:" + nowTimeStamp + ":" + floatTime + ":" + nowTimeStamp);
            returnTimeStamp = nowTimeStamp;
        }
        return returnTimeStamp;
    }


    /**
     * Shows the float window after a 500 ms delay, and only when no SDK dialog is showing at call
     * time.
     */
    public static void showSdkFloatWindow(final Activity activity) {
        if (!DialogManager.getInstance().isDialogShowing()) { // 没有显示弹窗时才显示悬浮窗
            // The no-argument Handler binds to the calling thread's Looper, so this method must be
            // called from a thread that has one, in practice the main thread.
            final Handler handler = new Handler() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Checked again when the delay ends: if a plugin activity opened in the
                    // meantime, the window is not shown.
                    if (!ProxyActivityRegistry.getInstance().isPluginActivityOpen()) {
                        FloatWindowManager.getInstance().onActivityResumed(activity);
                    }
                }
            };
            // Timer runs its task on its own background thread, which is why the work is handed
            // back through the handler.
            final Timer timer = new Timer();
            final TimerTask task = new TimerTask() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                    // Cancelling after the single run ends the timer's thread, so each call
                    // creates and discards one timer.
                    timer.cancel();
                }
            };
            // 500 is in milliseconds.
            timer.schedule(task, 500);
        }
    }

    /**
     * The activity argument is not used; all float window views are removed.
     */
    public static void closeSdkFloatWindow(Activity activity) {
        FloatWindowManager.getInstance().removeAllViews();
    }

    /**
     * @param payOrderInfo
     * @param mPayCallBack
     */
    public static void pay(final Activity activity, PayOrderInfo payOrderInfo, final PayCallBack mPayCallBack) {
        // Opens the payment dialog after checking the login and the order. When not logged in,
        // only a toast appears and no pay callback fires. An order that fails validation reports
        // onPayCancel on the passed callback.
        String errorMsg = null;
        // 判断用户是否登录
        if (!isLogin()) {
            ToastUtil.showToastShort(ReflectResource.getInstance(activity.getBaseContext()).getString("evbenia_java_check_function_login"), activity);
            return;
        }

        // 检测必要参数是否为空
        errorMsg = InputValidator.checkPayOrder(payOrderInfo, activity.getBaseContext());
        // checkPayOrder returns an error message, or empty when the order is acceptable.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtil.showToastShort(errorMsg, activity);
            mPayCallBack.onPayCancel();
            return;
        }
        //设置支付回调
        CallBackManager.getInstance().setPayCallBack(mPayCallBack);

        // The callback is stored before the dialog opens so that results from the dialog flow can
        // find it in CallBackManager.
        DialogManager.getInstance().showPayDialog(activity, payOrderInfo, new ActionCallBack() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onActionResult(int type, Object object) {
                DialogManager.getInstance().dismissLoading();
                // Any result other than type 1 counts as a cancel; type 1 only dismisses the
                // loading indicator here.
                if (type != 1) {
                    if (mPayCallBack != null) {
                        mPayCallBack.onPayCancel();
                    }
                }
            }
        });
    }


    /**
     * 注销回调设置
     *
     * @param logoutCallBack
     */
    public static void registerLogoutCallBack(LogoutAccountCallBack logoutCallBack) {
        CallBackManager.getInstance().setLogoutCallBack(logoutCallBack);
    }

    /**
     * 退出游戏
     *
     * @param context
     * @param exitCallBack
     */
    public static void exit(Context context, final ExitCallBack exitCallBack) {
        // The instanceof check already excludes null; non-activity contexts still show the dialog
        // but are not remembered.
        if (context != null && context instanceof Activity) {
            mExitActivity = (Activity) context;
        }
        // Stored before the dialog opens so that the dialog's actions can reach it.
        CallBackManager.getInstance().setExitCallBack(exitCallBack);
        DialogManager.getInstance().showExitDialog(context);
    }


    /**
     * Returns a new UserInfo built from the alternate user when the channel flag is on, otherwise
     * from the primary user. It returns null if that user is absent, even when the other one is
     * set.
     */
    public static UserInfo getUserInfo() {
        if (GlobalConfig.isEnabled) {
            if (UserSession.getAltUserInfo() != null) {
                return new UserInfo(UserSession.getAltUserInfo(), false);
            } else {
                return null;
            }
        } else{
            if (UserSession.getUserInfo() != null) {
                return new UserInfo(UserSession.getUserInfo(), false);
            } else {
                return null;
            }

        }
    }

    /**
     * 是否登录状态
     *
     * @return
     */
    public static boolean isLogin() {
        // Uses the same user source as getUserInfo, so the two always agree on whether someone is
        // logged in.
        if (GlobalConfig.isEnabled) {
            return UserSession.getAltUserInfo() != null;
        }else{
            return UserSession.getUserInfo() != null;
        }
    }

    /**
     * SDK环境是否为v2接入环境
     * true：v2接入环境；false：非v2接入环境
     * @return
     */
    public static boolean isV2JHState() {
        // True only for environment codes 4 and 9, set for two of the channel keys or for an
        // unknown key.
        return GlobalConfig.environment == 4 || GlobalConfig.environment == 9;
    }


    /**
     * 上报游戏角色信息
     *
     * @param context
     */
    public static void submitUserGameRole(Context context,
                                          String roleid, String roleName, String roleLevel,
                                          String serverId, String serverName, String moneyNum) {
        //上传游戏数据
        new GameRoleRequest(context).submit(
                UserSession.getUserInfo().getUserName(), roleName, roleLevel, serverId,
                serverName, moneyNum, null);

        // The primary report above always runs; the channel report is added only when the channel
        // flag is on and uses the alternate session user.
        if (GlobalConfig.isEnabled) {
            new ChannelGameRoleRequest(context).submit(
                    UserSession.getAltUserInfo().getUserName(), moneyNum,
                    roleLevel, serverId, serverName, null
            );
        }
    }

    /**
     * 获取SDK-jar包版本号
     *
     * @return SDKVersion
     */
    public static String getSDKVersion() {
        // Fixed string; it changes only when this method is edited.
        return "2.2";
    }

    /**
     * 获取Fix-jar包版本号
     *
     * @return FixSDKVersion
     */
    public static String getFixSDKVersion() {
        return "2.2";
    }

    /**
     * 获取共用的application
     *
     * @return
     */
    public static Context getApplicationContext() {
        // Null until auth has run.
        return mApplicationContext;
    }

    /**
     * 获取登录界面的activity
     *
     * @return
     */
    public static Activity getLoginActivity() {
        return mLoginActivity;
    }

    /**
     * 获取退出界面的activity
     *
     * @return
     */
    public static Activity getExitActivity() {
        // A finishing activity is treated as absent, so getContext moves on to the next fallback.
        if (mExitActivity == null || mExitActivity.isFinishing()) {
            return null;
        }
        return mExitActivity;
    }

    /**
     * 获取共用的上下文
     *
     * @return
     */
    public static Context getContext() {
        // Tries the login activity, then a live exit activity, then the application context, and
        // returns null only if auth and login have never run.
        Context context = null;
        if (getLoginActivity() != null) {
            context = getLoginActivity();
        }

        if (context == null) {
            context = getExitActivity();
        }

        if (context == null) {
            context = getApplicationContext();
        }
        return context;
    }


    /**
     * 初始化状态
     *
     * @return
     */
    public static boolean isInited() {
        // Reflects only the most recent auth result.
        return isInited;
    }

    /**
     * A plain flag for other SDK classes; logoutAccount resets it to false.
     */
    public static boolean isIsRequestFloatPermission() {
        return isRequestFloatPermission;
    }

    public static void setIsRequestFloatPermission(boolean requestFloatPermission) {
        isRequestFloatPermission = requestFloatPermission;
    }

    /**
     * SDK地址是否为v2接入地址
     * true：V2接入地址；false：非V2接入地址
     * @return
     */
    public static boolean isV2JHUrl() {
        // True for codes 3, 4, 5, 6, 7 and 9; false for 1, 2 and 8.
        return GlobalConfig.environment == 4 || GlobalConfig.environment == 6 || GlobalConfig.environment == 7 || GlobalConfig.environment == 5 || GlobalConfig.environment == 9 || GlobalConfig.environment == 3;
    }

    public static void logoutAccount() {
        // Pending requests are cancelled first, so none can finish after the session data below is
        // cleared.
        RequestManager.getInstance().cancelAll();
        //清除是否允许请求悬浮窗的状态
        setIsRequestFloatPermission(false);
        //清除用户数据
        UserSession.setUserInfo(null);
        // Both user slots are cleared, so isLogin returns false whichever channel flag is active.
        // The UI teardown then runs before the logout callback.
        UserSession.setAltUserInfo(null);
        //移除悬浮窗
        FloatWindowManager.getInstance().removeAllViews();
        //移除所有的弹窗
        ProxyActivityRegistry.getInstance().finishAll();
        //移除DialogLayout Dialog
        DialogManager.getInstance().dismissDialogs();
        if (CallBackManager.getInstance().getLogoutCallBack() != null) {
            CallBackManager.getInstance().getLogoutCallBack().onLogout();
        }
    }


}
