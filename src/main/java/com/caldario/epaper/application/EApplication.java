/*
 * Sets up the process-wide application object: on creation it records itself as the shared
 * instance, then starts the LeCloud player, uploader, error reporting, JPush push and
 * FileDownloader, and registers the network action handlers used by HttpRequest. It also holds the
 * current user's service, school and default class. Each is loaded lazily from serialized shared
 * storage under a key suffixed for the logged-in user, then cached in a field. The service and
 * school accessors copy their ids into UserSession static fields. Requests get their credentials
 * through a listener that reads the record LoginModel.saveVerifyInfo stores.
 */
package com.caldario.epaper.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.caldario.ciwongwrite.CWApplication;
import com.caldario.epaper.modules.cordva.dao.CordvaAction;
import com.caldario.epaper.modules.epaper.answer.EpaperUrls;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.bean.SchoolDetail;
import com.caldario.epaper.modules.me.bean.ServiceDetail;
import com.caldario.epaper.modules.me.dao.MeAction;
import com.caldario.epaper.modules.me.dao.db.db.StudyRecordDB;
import com.caldario.epaper.modules.msg.dao.MsgAction;
import com.caldario.epaper.util.ErrorReporter;
import com.caldario.epaper.util.OssUploader;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.util.download.DownLoadDbHelper;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.utils.UserSession;
import com.lecloud.sdk.config.LeCloudPlayerConfig;
import com.lecloud.sdk.listener.OnInitCmfListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.testin.agent.TestinAgent;

import java.io.IOException;
import java.net.Proxy;
import java.util.List;

public class EApplication extends CWApplication {
    /**
     * Normally assigned in onCreate; the lazy path in getInstance only builds an object if this is
     * read before onCreate has run.
     */
    private static EApplication instance = null;

    /**
     * An unsynchronized null check comes first, and initInstance repeats the check under its lock
     * before constructing.
     */
    public static EApplication getInstance() {
        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    public static synchronized void initInstance() {
        if (instance == null) {
            instance = new EApplication();
        }
    }

    /**
     * Cached per-user data: null means not yet loaded, and the matching getter then tries shared
     * storage again.
     */
    private List<ServiceDetail> serviceDetailList;

    private ServiceDetail serviceDetail;

    private SchoolDetail school;

    private List<Clazz> classList;

    private Clazz defaultClazz;


    public static int loadState = 0;
    /**
     * 登录入口类型: 1002 = 由桌面(launcher)账号登录
     */
    public static int appType = 0;
    /**
     * Written by the LeCloud listener: true after onCdeStartSuccess, false after a start failure
     * or a disconnect.
     */
    public static boolean cdeStarted = false;
    public static int errorCode = 0;

    /**
     * instance is assigned before super.onCreate(), so any getInstance() call reached during the
     * superclass's startup returns this object instead of constructing a separate EApplication.
     */
    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }

    /**
     * Superclass setup runs first. LeCloud is started next, and only in the main process. The
     * other services follow, each taking the application context.
     */
    @Override
    protected void initComponents() {
        super.initComponents();
        initLeCloud();
        // Each singleton is obtained through getInstance() before its static setup call receives
        // the context.
        OssUploader.getInstance();
        OssUploader.setContext(this);
        ErrorReporter.getInstance();
        ErrorReporter.init(this);
        DownLoadDbHelper.init(this);
        StudyRecordDB.setContext(this);

        //激光推送配置
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        CWLog.d("JPush", "注册ID=====================" + JPushInterface.getRegistrationID(this));
        registerActions();

        TestinAgent.setLocalDebug( true );
        // FileDownloader 1.7.x has no OkHttp hook: its own connection gets the same settings
        // (15 s connect timeout, no proxy).
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection.Creator(
                        new FileDownloadUrlConnection.Configuration()
                                .connectTimeout(15000)
                                .proxy(Proxy.NO_PROXY)))
                .commit();
        // Lets FileDownloader throttle callbacks posted to the UI thread, so frequent progress
        // updates do not drop frames.
        FileDownloader.enableAvoidDropFrame();
    }

    @Override
    public void onTerminate() {

        super.onTerminate();
    }

    /**
     * Installs the credential source for HttpRequest, then registers handler objects keyed by each
     * action class's fully qualified name.
     */
    protected void registerActions() {
        // The listener is asked for credentials on demand. It deserializes the VerifyInfo stored
        // under the same key saveVerifyInfo writes, and returns null if reading throws.
        HttpRequest.setVerifyInfoListener(new BaseRequest.VerifyInfoListener() {

            @Override
            public BaseRequest.VerifyInfo getVerifyInfo() {
                BaseRequest.VerifyInfo verifyInfo = null;
                try {
                    verifyInfo = (BaseRequest.VerifyInfo) CWSys.getSharedSerializable("SHARE_KEY_VERITIFY_INFO");
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
                return verifyInfo;
            }
        });

        HttpRequest.registAction(UserSession.SessionAction.class.getName(),
                new UserSession.SessionAction());
        HttpRequest.registAction(MeAction.class.getName(), new MeAction());

        HttpRequest.registAction(EpaperUrls.class.getName(),
                new EpaperUrls());

        HttpRequest.registAction(com.caldario.epaper.modules.scan.qrcode.ScanAction.class.getName(),
                new com.caldario.epaper.modules.scan.qrcode.ScanAction());

        HttpRequest.registAction(MeAction.class.getName(),
                new MeAction());

        HttpRequest.registAction(com.caldario.epaper.modules.epaper.net.EpaperAction.class.getName(),
                new com.caldario.epaper.modules.epaper.net.EpaperAction());

        HttpRequest.registAction(MsgAction.class.getName(),
                new MsgAction());
        HttpRequest.registAction(CordvaAction.class.getName(),
                new CordvaAction());
    }

    /**
     * The key is the base name plus the logged-in user's suffix from SerializableCache, so each
     * account has its own stored list. If deserialization throws, the field stays null and the
     * next call tries again.
     */
    public List<ServiceDetail> getServiceDetailList() {
        if (serviceDetailList == null) {
            try {
                serviceDetailList = (List<ServiceDetail>) CWSys.getSharedSerializable("SHARE_KEY_SERVICE_DETAIL_LIST" + SerializableCache.getInstance().getLoginUserSuffix(true));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return serviceDetailList;
    }

    /**
     * Replaces only the in-memory copy; nothing is written to shared storage here. The same holds
     * for the other setters.
     */
    public void setServiceDetailList(List<ServiceDetail> serviceDetailList) {
        this.serviceDetailList = serviceDetailList;
    }

    /**
     * Uses the same lazy load as getServiceDetailList. On every call it also copies the service
     * type into UserSession.serviceType, using 0 when no detail is available.
     */
    public ServiceDetail getServiceDetail() {
        if (serviceDetail == null) {
            try {
                serviceDetail = (ServiceDetail) CWSys.getSharedSerializable("SHARE_KEY_SERVICE_DETAIL" + SerializableCache.getInstance().getLoginUserSuffix(true));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        UserSession.serviceType = serviceDetail == null ? 0 : serviceDetail.getServiceType();
        return serviceDetail;
    }

    /**
     * Keeps UserSession.serviceType in step with the in-memory detail, with 0 for null.
     */
    public void setServiceDetail(ServiceDetail serviceDetail) {
        this.serviceDetail = serviceDetail;
        UserSession.serviceType = this.serviceDetail == null ? 0 : this.serviceDetail.getServiceType();
    }

    /**
     * Refreshes UserSession.schoolId on each call, so that static field reflects the school only
     * after getSchool or setSchool has run; a null school gives 0.
     */
    public SchoolDetail getSchool() {
        if (school == null) {
            try {
                school = (SchoolDetail) CWSys.getSharedSerializable("SHARE_KEY_CHOOSE_SCHOOL" + SerializableCache.getInstance().getLoginUserSuffix(true));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        UserSession.schoolId = (school == null ? 0 : school.getSchoolId());
        return school;
    }

    public void setSchool(SchoolDetail school) {
        this.school = school;
        UserSession.schoolId = (this.school == null ? 0 : this.school.getSchoolId());
    }

    /**
     * Forwards to the inherited user-info accessor; setUserInfoBase forwards the same way and is
     * what LoginModel calls.
     */
    public UserInfoBase getUserInfoBase() {
        return getUserInfo();
    }

    public void setUserInfoBase(UserInfoBase userInfo) {
        setUserInfo(userInfo);
    }

    public void setClassList(List<Clazz> classList) {
        this.classList = classList;
    }

    /**
     * Uses the same lazy load as the other getters, from the per-user default-class key. Unlike
     * the service and school getters, it updates no UserSession field.
     */
    public Clazz getDefaultClazz() {
        if (defaultClazz == null) {
            try {
                defaultClazz = (Clazz) CWSys.getSharedSerializable("SHARE_KEY_CLASS_DEFAULT" + SerializableCache.getInstance().getLoginUserSuffix(true));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return defaultClazz;
    }

    public void setDefaultClazz(Clazz defaultClazz) {
        this.defaultClazz = defaultClazz;
    }

    /**
     * Scans the running processes for the given pid and returns that process's name. It returns
     * null when the system gives no list or no entry matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * 必须运行在主进程命令配置
     */
    private void initLeCloud() {
        // Any other process of this app has a name different from the package name, and a null
        // name never matches. So the player SDK is configured only in the main process.
        String appName = getProcessName(this, android.os.Process.myPid());
        String mainProcess = getApplicationInfo().packageName;
        if (mainProcess.equals(appName)) {
            // The host type comes from the private "host" preferences file, and is 1 when no value
            // has been saved.
            SharedPreferences preferences = getSharedPreferences("host",
                    Context.MODE_PRIVATE);
            int hostType = preferences.getInt("host", 1);
            try {
                LeCloudPlayerConfig.setHostType(hostType);
                // The listener is registered before init, so it is in place when init runs.
                LeCloudPlayerConfig.setmInitCmfListener(new OnInitCmfListener() {

                    @Override
                    public void onCdeStartSuccess() {
                        cdeStarted = true;
                        Log.i("lqi", "------LeCloudPlayerConfig  onCdeStartSuccess--------onCdeStartSuccess: ");
                    }

                    @Override
                    public void onCdeStartFail() {
                        cdeStarted = false;
                        Log.d("lqi", "------LeCloudPlayerConfig  OnInitCmfListener--------onCdeStartFail: ");
                    }

                    @Override
                    public void onCmfCoreInitSuccess() {
                        Log.i("lqi", "------LeCloudPlayerConfig  onCmfCoreInitSuccess--------onCmfCoreInitSuccess: ");
                    }

                    @Override
                    public void onCmfCoreInitFail() {
                        Log.i("lqi", "------LeCloudPlayerConfig  onCmfCoreInitFail--------onCmfCoreInitFail: ");
                    }

                    @Override
                    public void onCmfDisconnected() {
                        // Clears the started flag and calls init again to reconnect; any exception
                        // from the restart is caught and logged.
                        try {
                            Log.d("lqi", "------LeCloudPlayerConfig  onCmfDisconnected--------onCmfDisconnected: ");
                            cdeStarted = false;
                            LeCloudPlayerConfig.init(getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                LeCloudPlayerConfig.init(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
