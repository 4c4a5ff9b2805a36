/*
 * Sets up the process-wide state that the activities rely on. On creation it chooses debug logging
 * and monitoring from releaseMode, passes the application context to the shared utility classes,
 * and re-initializes the image loader. It then records whether the installed versionCode is higher
 * than the stored one, and loads a native library. It also keeps the logged-in user, read lazily
 * from shared storage, and copies that user's id into UserSession.userId. exitApp finishes every
 * activity tracked by ActivityStack and can also end the process.
 */
package com.caldario.mobilelib.application;

import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;

import com.android.volley.VolleyLog;
import com.caldario.libs.jni.CWMedia;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWResource;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.DeviceUtils;
import com.caldario.libs.utils.FileUtils;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.utils.ActivityStack;
import com.caldario.mobilelib.utils.AppConfig;
import com.caldario.mobilelib.utils.AppContextInitializer;
import com.caldario.mobilelib.utils.ImageLoaderManager;
import com.caldario.mobilelib.utils.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

/**
 * app基类
 */
public class BaseApplication extends MultiDexApplication {

    public static int maxRetryCount = 4;

    public static int requestCode = 1001;

    /**
     * app session状态
     */
    private static int sessionState = 1;

    /**
     * 是否是正式的发布包
     */
    public boolean releaseMode = true;

    /**
     * app的tag
     */
    private String appTag;

    /**
     * 版本号是否有升级
     */
    private boolean upgradeNeeded;

    /**
     * 当前的版本
     */
    private int currentVersionCode;

    /**
     * 已保存的版本
     */
    private int savedVersionCode;
    /**
     * 登录的用户信息
     */
    private UserInfoBase userInfo;

    /**
     * 是否开启监控
     */
    private boolean monitorEnabled = false;

    /**
     * 设置是否开启监控
     *
     * @param monitorEnabled true 开启,false 不开启
     */
    public void setMonitorEnabled(boolean monitorEnabled) {
        this.monitorEnabled = monitorEnabled;
    }

    /**
     * 获取应用Tag
     *
     * @return 当前应用Tag
     */
    public String getAppTag() {
        return appTag;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // releaseMode is read here and in the next two lines, so a subclass must set it before
        // super.onCreate() runs, for example in its constructor, for the logging and monitor
        // choice to follow it.
        setMonitorEnabled(releaseMode);
        // CWLog and Volley debug logging are on only when releaseMode is false.
        CWLog.setDebug(!releaseMode);
        VolleyLog.DEBUG = !releaseMode;

        if (monitorEnabled) {
            initMonitor();
        }

        //初始化组件
        initComponents();

        // 检查软件版本是否有更新
        checkVersionUpgrade();

        // The native library loads last, after the components are initialized and the version
        // check has run.
        CWMedia.loadLibrary("CWPatByPat");
    }

    private void initMonitor() {
        AppMonitor.getInstance().init(this);

    }
    /**
     * 初始化业务工具类
     */
    protected void initComponents() {
        // Every utility below gets the application context rather than an activity, so none of
        // them keeps an activity alive.
        AppContextInitializer.init(getApplicationContext());
        CWSys.setContext(getApplicationContext());
        CWResource.setContext(getApplicationContext());
        DeviceUtils.setContext(getApplicationContext());
        NetworkUtils.setContext(getApplicationContext());
        FileUtils.setLogPath(AppConfig.getLogPath());
        AppConfig.init();

        // destroy() is called only on a loader that is already initialized, and always before
        // ImageLoaderManager runs its own init.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }

        ImageLoaderManager.getInstance().init(getApplicationContext());
    }

    /**
     * 获取用户登录信息
     *
     * @return 返回用户登录信息对象
     */
    public UserInfoBase getUserInfo() {
        // The user is read from shared storage only while the cached value is null. If an
        // IOException or ClassNotFoundException is thrown, the stack trace is printed and the
        // field stays null, so the next call reads storage again.
        if (userInfo == null) {
            try {
                userInfo = (UserInfoBase) CWSys.getSharedSerializable("SHARE_KEY_USER_INFO_BASE");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Every call refreshes UserSession.userId: it is 0L when no user could be loaded,
        // otherwise that user's id.
        UserSession.userId = userInfo == null ? 0L : userInfo.getUserId();
        return userInfo;
    }

    /**
     * 设置用户登录信息
     *
     * @param userInfo 登录的用户信息
     */
    public void setUserInfo(UserInfoBase userInfo) {
        // Only the in-memory copy and UserSession.userId change; nothing is written to shared
        // storage here. Passing null resets the id to 0L.
        this.userInfo = userInfo;
        UserSession.userId = this.userInfo == null ? 0L : userInfo.getUserId();
    }

    /**
     * 查看版本是否有升级
     */
    private void checkVersionUpgrade() {
        PackageManager pm = getPackageManager();

        try {
            currentVersionCode = pm.getPackageInfo(getPackageName(), 0).versionCode;
            savedVersionCode = CWSys.getSharedInt("versionCode", 0);
            // Example: on a fresh install the stored code defaults to 0 and the installed one is,
            // say, 12, so the flag is set, 12 is stored and APK_UPDATE_CONFIG is reset to false.
            // On the next launch 12 > 12 fails and the flag stays false. After a downgrade the
            // higher stored code is kept.
            if (currentVersionCode > savedVersionCode) {
                upgradeNeeded = true;
                CWSys.setSharedInt("versionCode", currentVersionCode);
                CWSys.setSharedBoolean("APK_UPDATE_CONFIG", false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, upgradeNeeded stays false and nothing is stored.
            e.printStackTrace();
        }

    }

    /**
     * 是否为安装或升级后的第一次启动
     */
    public boolean isUpgradeNeeded() {
        // The flag stays true for the life of this process unless setUpgradeNeeded clears it.
        return upgradeNeeded;
    }

    public void setUpgradeNeeded(boolean upgradeNeeded) {
        this.upgradeNeeded = upgradeNeeded;
    }

    public void exitApp(boolean isDestroy){
        // Every tracked activity is finished first. The process is killed by its own pid only when
        // isDestroy is true.
        ActivityStack.getInstance().finishAll();
        if (isDestroy) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
