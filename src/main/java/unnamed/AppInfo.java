/*
 * Keeps process-wide app state in static fields: the Application passed to init, a debug flag, a
 * premium flag, and values persisted through PrefsStore such as the first-run time and a device
 * id. init must run first, because getAppName, getInstallTime and the advertising-id lookup read
 * the stored Application. The device id is taken from memory, then from storage, and otherwise
 * generated on a background thread. ROM details come from RemoteConfig and are withheld whenever
 * isAdTrackingLimited reports true. It also offers package, process, service, permission and
 * file-deletion helpers and a lazily created main-thread Handler.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class AppInfo {
    public static boolean debugMode = false;

    /**
     * Volatile so that the value set by init is seen by background readers such as the device-id
     * thread.
     */
    private static volatile Application application;

    private static final String installTimeKey =StringDecoder.decode(StringDecoder2.fm(""));
    private static final String adTrackingKey = StringDecoder.decode(StringDecoder2.fm(""));
    private static final String sessionKey = StringDecoder.decode(StringDecoder2.fm(""));
    private static final String versionKey = StringDecoder.decode(StringDecoder2.fm(""));
    private static volatile Handler mainHandler;


    /**
     * Returns the hashCode of the first signing certificate; any failure, including a package with
     * no signatures, is caught and yields -1.
     */
    public static int getSignatureHash(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            return signatures[0].hashCode();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static volatile boolean premium = false;

    /** True once the billing service has reported a purchase of the app (set by the activity's purchase handling). */
    public static boolean isPremium() {
        return premium;
    }

    public static void setPremium(boolean premium) {
        AppInfo.premium = premium;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Must be called before the Application-based helpers; it stores the Application and then
     * records the first-run time.
     */
    public static void init(Application application,boolean debugMode) {
        AppInfo.application = application;
        AppInfo.debugMode = debugMode;
        initInstallTime();

        
    }

    /**
     * Zero marks "never recorded", so the current time is written only on the first run and is not
     * overwritten afterwards.
     */
    private static void initInstallTime() {
        long installTime =  PrefsStore.getInstance().getLong(installTimeKey, 0L);
        if (installTime == 0) {
            PrefsStore.getInstance().putLong(installTimeKey, System.currentTimeMillis());
        }
    }

    public static void setAdTrackingEnabled(boolean enabled) {
        PrefsStore.getInstance().putBoolean(StringDecoder2.fm(""), enabled);
    }

    public static native void a(String companyId);


    /**
     * Any exception from the check is swallowed and treated as not granted.
     */
    public static boolean hasPermission(Context context,String permission){
        boolean ret = false;
        try {
            ret = PermissionHelper.checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }catch (Exception ex){

        }
        return ret;
    }

    /**
     * Returns an empty string on any failure, including a call before init, when getApplication()
     * is still null.
     */
    public static String getAppName(){
        try {
            PackageManager pm = getApplication().getPackageManager();
            return (String)pm.getApplicationLabel(pm.getApplicationInfo(getApplication().getPackageName(), 0));
        }catch (Throwable e){}
        return "";
    }
    //获取进程名称
    public static String getProcessName(Context context) {
        // Scans running processes for the one whose pid matches this process; returns null for a
        // null context or when none matches.
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(StringDecoder2.fm(""));
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * Empty means not yet loaded or generated; getDeviceId checks this before reading storage.
     */
    private static volatile String deviceId = "";
    private static String deviceIdKey = StringDecoder.decode(StringDecoder2.fm(""));

    private static String loadDeviceId() {
        return PrefsStore.getInstance().getString(deviceIdKey, "");
    }

    public static void saveDeviceId(String id) {
        PrefsStore.getInstance().putString(deviceIdKey, id);
    }

    private static void generateDeviceId() {
        // Runs off the calling thread because the advertising-id lookup blocks and must not run on
        // the main thread. A name-based UUID of the ad id gives the same device id for the same ad
        // id; if the lookup throws or yields nothing, a random UUID is used, and either way the
        // result is persisted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppInfo.getApplication());
                    String advertisingId = adInfo.getId();
                    deviceId = UUID.nameUUIDFromBytes(advertisingId.getBytes(StringDecoder2.fm(""))).toString();
                } catch (Throwable e) {
                }

                if (TextUtils.isEmpty(AppInfo.deviceId)) {
                    deviceId = UUID.randomUUID().toString();
                }
                AppInfo.saveDeviceId(deviceId);
            }
        }).start();
    }

    /**
     * A missing package makes getPackageInfo throw, which is caught and gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return true;
            }
            return false;
        } catch (Throwable e) {
        }
        return false;
    }

    public static String getPackageName2(){
        try {
            return getApplication().getPackageName();
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * Compares class names against at most 512 running services; an empty name or any exception
     * gives false.
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        if(TextUtils.isEmpty(serviceClassName)){
            return false;
        }
        try {
            ArrayList<ActivityManager.RunningServiceInfo> running = (ArrayList<ActivityManager.RunningServiceInfo>) ((ActivityManager) context.getSystemService(StringDecoder2.fm("")))
                    .getRunningServices(512);
            for (int i = 0; i < running.size(); i++) {
                if (running.get(i).service.getClassName()
                        .equals(serviceClassName)) {
                    return true;
                }
            }
        } catch (Exception localException) {
        }
        return false;
    }

    /**
     * True only when the path is an existing regular file and the delete succeeds; directories and
     * missing paths give false.
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Deletes children depth-first and then the directory itself. The loop stops at the first
     * child that fails, leaving the directory and its remaining children in place and returning
     * false.
     */
    private static boolean deleteDirectory(String path) {
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        File dirFile = new File(path);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (File file : files) {
            //删除子文件
            if (file.isFile()) {
                flag = deleteFile(file.getAbsolutePath());
                if (!flag) break;
            }
            //删除子目录
            else if (file.isDirectory()) {
                flag = deleteDirectory(file.getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        //删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean deletePath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }

        if (file.isFile()) {
            return deleteFile(path);
        } else {
            return deleteDirectory(path);
        }
    }

    /**
     * Prefers the time stored by initInstallTime, then the package's firstInstallTime, and finally
     * the current time when both are unavailable, such as before init.
     */
    public static long getInstallTime() {
        long installTime = PrefsStore.getInstance().getLong(installTimeKey, 0L);
        if (installTime != 0) {
            return installTime;
        }

        try {
            long time = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).firstInstallTime;
            return time;
        }catch (Throwable e){}
        return System.currentTimeMillis();
    }

    /**
     * When remote config turns the control off, tracking is never reported as limited; otherwise
     * the stored flag decides and defaults to true, so tracking counts as limited until a value is
     * saved.
     */
    public static boolean isAdTrackingLimited() {
        if(!RemoteConfig.getInstance().isAdTrackingControlEnabled()){
            return false;
        }
        return PrefsStore.getInstance().getBoolean(adTrackingKey, true);
    }

    /**
     * Each ROM getter follows this pattern: the RemoteConfig value when tracking is not limited,
     * otherwise an empty string (or 0 for the build timestamp).
     */
    public static String getRomName(){
        if(!AppInfo.isAdTrackingLimited()){
            return RemoteConfig.getInstance().getRomName();
        }
        return "";
    }

    public static String getRomVersion(){
        if(!AppInfo.isAdTrackingLimited()){
            return RemoteConfig.getInstance().getRomVersion();
        }
        return "";
    }

    public static String getRomBrand(){
        if(!AppInfo.isAdTrackingLimited()){
            return RemoteConfig.getInstance().getRomBrand();
        }
        return "";
    }

    public static String getRomModel(){
        if(!AppInfo.isAdTrackingLimited()){
            return RemoteConfig.getInstance().getRomModel();
        }
        return "";
    }

    public static long getRomBuildTimestamp(){
        if(!AppInfo.isAdTrackingLimited()){
            return RemoteConfig.getInstance().getRomBuildTimestamp();
        }
        return 0;
    }

    public static String getRomVendor(){
        if(!AppInfo.isAdTrackingLimited()){
            return RemoteConfig.getInstance().getRomVendor();
        }
        return "";
    }

    public static String getRomSdk(){
        if(!AppInfo.isAdTrackingLimited()){
            return RemoteConfig.getInstance().getRomSdk();
        }
        return "";
    }


    public static boolean isFirstLaunch(){
        return PrefsStore.getInstance().getBoolean(StringDecoder2.fm(""), false);
    }

    /**
     * Checks memory, then storage; if both are empty it starts generateDeviceId and returns the
     * still-empty id, so the first call on a fresh install can return "" until the background
     * thread stores a value.
     */
    public static String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            String saveId = AppInfo.loadDeviceId();
            if (!TextUtils.isEmpty(saveId)) {
                deviceId = saveId;
            } else {
                AppInfo.generateDeviceId();
            }
        }
        return deviceId;
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built Handler, and the lock ensures only one Handler is created.
     */
    public static Handler getMainHandler(){
        if(mainHandler==null){
            synchronized (AppInfo.class){
                if(mainHandler==null){
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }
}
