/*
 * Runs the account settings screen: one shared RepeatClickListener dispatches taps on the rows by
 * view id to password change, reading preferences, cache cleanup, the update check, logout, about,
 * online service and phone binding. loadData shows the cached phone number, then asks MeDao for
 * fresh bind info; a reply overwrites the cache and the text, and error 60002 clears both and
 * opens the unbind dialog. A worker thread sums the offline cache folder and the video downloads
 * into cacheSizeMb, and the UI thread formats it. onActivityResult refreshes the size or the bind
 * info when the wipe-cache or phone-binding screens return.
 */
package com.caldario.epaper.modules.me.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.bean.BindInfo;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DensityUtil;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.LogoutHelper;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.util.download.DownLoadDbHelper;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.FileUtils;
import com.caldario.mobilelib.listener.GoBackListener;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.ApkUpdater;
import com.caldario.mobilelib.utils.BackgroundTaskRunner;
import com.caldario.mobilelib.utils.ImageUtils2;
import com.caldario.mobilelib.utils.UpgradeUrls;
import com.caldario.mobilelib.widget.ActionSheet;
import com.caldario.mobilelib.widget.AlertDialogBuilder;
import com.caldario.mobilelib.widget.switchbutton.SwitchButton;
import com.lecloud.sdk.download.control.DownloadCenter;
import com.lecloud.sdk.download.info.LeDownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity
{
    /**
     * Clickable row containers found in findViews; initEvent gives most of them clickListener,
     * which tells them apart by view id.
     */
    private ViewGroup cleanCacheLayout, modifyPasswordLayout, versionUpdateLayout, aboutLayout,bindedPhoneLayout, autoDownResLayout,onlineServiceLayout,readLayout;
    private Button logoutButton;
    private TextView cacheSizeText, versionText;
    private SwitchButton autoDownSwitch;
    private ActionSheet actionSheet;
    private ProgressBar updateProgress;
    /**
     * Written on a background thread in refreshCacheSize and read by the runnable it posts to the
     * UI thread; holds offline folder size plus download size, in MB.
     */
    private float cacheSizeMb;
    private TextView phoneNumberText;
    /**
     * Resolved once when the activity is built: cachePath is the directory that gets deleted, and
     * cacheFile wraps the same path for size measurement.
     */
    private String cachePath = FilePaths.getCachePath();
    private File cacheFile = new File(cachePath);
    /**
     * The read-settings dialog and its views are rebuilt on every showReadSettingDialog call, so
     * these fields point at the most recent dialog.
     */
    private Dialog readSettingDialog;
    private View readSettingView;
    private ImageView assessImage,listenSpeakImage;
    private Button closeButton;
    /**
     * Default 102 matches the default used when reading the intent extra; only the value 101 opens
     * the read-settings dialog on load.
     */
    private int jumpSource = 102;
    @Override
    protected int setView()
    {
        return R.layout.activity_setting;
    }

    @Override
    protected void findViews()
    {
        // initEvent calls setOnClickListener on these fields without null checks, so each id must
        // exist in activity_setting.
        modifyPasswordLayout = (ViewGroup) findViewById(R.id.setting_modify_password);
        readLayout=(ViewGroup)findViewById(R.id.setting_read);
        cleanCacheLayout = (ViewGroup) findViewById(R.id.ly_cleancache);
        aboutLayout = (ViewGroup) findViewById(R.id.ly_about);
        bindedPhoneLayout = (ViewGroup) findViewById(R.id.binded_phone_number);
        logoutButton = (Button) findViewById(R.id.lylogout);
        autoDownResLayout = (ViewGroup) findViewById(R.id.ly_auto_down_res);
        versionUpdateLayout = (ViewGroup) findViewById(R.id.ly_version_update);
        onlineServiceLayout=(ViewGroup)findViewById(R.id.setting_online_service_rl);
        updateProgress = (ProgressBar) findViewById(R.id.set_update_pro);
        autoDownSwitch = (SwitchButton) findViewById(R.id.sb_auto_down_res);
        cacheSizeText = (TextView) findViewById(R.id.tv_number);
        versionText = (TextView) findViewById(R.id.activity_setting_version);
        phoneNumberText = (TextView) findViewById(R.id.phone_number_tv);
    }

    @Override
    protected void initEvent()
    {
        // All rows share one listener; the branch taken depends on v.getId() in
        // avertRepeatOnClick.
        modifyPasswordLayout.setOnClickListener(clickListener);
        readLayout.setOnClickListener(clickListener);
        cleanCacheLayout.setOnClickListener(clickListener);
        aboutLayout.setOnClickListener(clickListener);
        logoutButton.setOnClickListener(clickListener);
        versionUpdateLayout.setOnClickListener(clickListener);
        onlineServiceLayout.setOnClickListener(clickListener);
        bindedPhoneLayout.setOnClickListener(clickListener);
        // The title-bar back action goes through onBackPressed, so it also sets RESULT_OK before
        // finishing.
        setGoBackListener(new GoBackListener() {
            @Override
            public void goBack() {
                onBackPressed();
            }
        });
    }

    @Override
    protected void init()
    {
        setTitleText(R.string.setting);
        // The clear-cache sheet is built up front so its items and listeners are ready before any
        // tap.
        initActionSheet();
        // 显示版本号
        try
        {
            // Flags 0 asks for basic package info only; if the lookup throws, the stack trace is
            // printed and versionText keeps its layout text.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            
            versionText.setText(packageInfo.versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        
    }

    @Override
    protected void loadData()
    {
        // The load state and the stored current user id (0 when absent) are turned into strings
        // for the bind-info request.
        loadBindInfo((EApplication)getApplication(),EApplication.loadState +"",CWSys.getSharedLong("SHARE_PRE_CURR_LOGIN_USER", 0L)+"");
        // Shows the cached number at once, before the network reply; the key is the base key plus
        // the login-user suffix, so each account keeps its own entry.
        phoneNumberText.setText(CWSys.getSharedString("SHARE_PRE_CURR_LOGIN_USER_PHONE" + SerializableCache.getInstance().getLoginUserSuffix(true)));
        // 获得缓存目录的启动线程
        refreshCacheSize();
        // A missing extra yields 102, so the dialog opens only when the caller explicitly passes
        // 101.
        jumpSource=getIntent().getIntExtra("INTENT_FLAG_SETTING_JUMP_SOURCE",102);
        if(101==jumpSource)
        {
            showReadSettingDialog();

        }
    }

    /**
     * Asynchronous: the result arrives in the callback, not as a return value. A
     * NullPointerException thrown while building the callback or starting the request is
     * swallowed, which leaves the cached number on screen.
     */
    public void loadBindInfo(EApplication app,String EID, String cuserId ) {
        try {
            MeDao.getInstance().getBindInfo(app,EID,cuserId,
                    new AuthErrorCallback(this, EApplication.getInstance().getUserInfoBase().getUserId() + "") {
                        @Override
                        public void failed(int errCode, Object resObj)
                        {
                            // The parent handler runs first so AuthErrorCallback's own handling
                            // happens before the 60002 check.
                            super.failed(errCode, resObj);
                            if(60002==errCode)
                            {
                                showUnbindDialog();
                            }
                        }

                        @Override
                        public void failed(Object resObj) {
                            // The single-argument failure path only reports the error; it does not
                            // touch the cached number.
                            DialogHelper.handleRequestError(SettingActivity.this, resObj);
                        }

                        @Override
                        public void success(Object resObj) {
                            // A null result leaves both the shared-preference entry and the text
                            // view unchanged.
                            BindInfo resUser = (BindInfo) resObj;
                            if (resUser != null) {
                                    CWSys.setSharedString("SHARE_PRE_CURR_LOGIN_USER_PHONE" + SerializableCache.getInstance().getLoginUserSuffix(true), resUser.getMobile());
                                    phoneNumberText.setText(resUser.getMobile());
                            }
                        }
                    });
        } catch (NullPointerException e) {
        }
    }
    /**
     * The cached number and the text are cleared before the dialog, so the stale number is gone
     * even if the dialog cannot be shown.
     */
    private void showUnbindDialog() {
        CWSys.setSharedString("SHARE_PRE_CURR_LOGIN_USER_PHONE" + SerializableCache.getInstance().getLoginUserSuffix(true), "");
        phoneNumberText.setText("");
        try {
            // Skips the dialog while finishing; BadTokenException, which the window manager throws
            // when the window is already gone, is caught and ignored.
            if( !isFinishing()) {
                final AlertDialogBuilder dialog = new AlertDialogBuilder(SettingActivity.this);
                String s = SerializableCache.getInstance().getLoginUserSuffix(true);
                // Commas are stripped from the suffix before it goes into the message; for example
                // "a,b" becomes "ab".
                if(null!=s&&s.contains(","))
                {
                    s= s.replace(",","");
                }
                dialog.setMessage(""+s+")\u5df2\u88ab\u7ba1\u7406\u5458\u89e3\u9664\u624b\u673a\u53f7\u7684\u7ed1\u5b9a\uff0c\u4e3a\u4e86\u4fdd\u8bc1\u6b63\u5e38\u4f7f\u7528\uff0c\u8bf7\u91cd\u65b0\u7ed1\u5b9a\u624b\u673a\u53f7\u3002");
                // The negative button logs out; the positive one opens phone binding with request
                // code 10001, which onActivityResult answers by reloading bind info.
                dialog.setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int which) {
                        LogoutHelper.logout(SettingActivity.this);
                        dialog1.dismiss();
                    }
                });
                dialog.setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog2, int which) {
                        MeNavigator.goToBindPhoneForResult(R.string.go_back, SettingActivity.this,"","2", 1,10001);
                        dialog2.dismiss();
                    }
                });
                dialog.show();
            }
        } catch (WindowManager.BadTokenException e) {
        }
    }
    /**
     * 初始化ActionSheet
     */
    private void initActionSheet()
    {
        // Items and listeners are added in the same order: the clear-cache action first, then
        // cancel.
        actionSheet = new ActionSheet(this);
        // 设置item的ui
        actionSheet.setItemTextColor(getResources().getColor(R.color.green));
        actionSheet.setCancelTextColor(getResources().getColor(R.color.gray));
        
        // 设置item的点击事件
        ArrayList<String> items = new ArrayList<String>();
        items.add(getResources().getString(R.string.sure_clean_cache));
        items.add(getResources().getString(android.R.string.cancel));
        actionSheet.setItems(items);
        
        // 设置监听事件
        ArrayList<OnClickListener> listeners = new ArrayList<OnClickListener>();
        
        OnClickListener listener = new ClearCacheClickListener();
        OnClickListener l = new CancelClickListener();
        listeners.add(listener);
        listeners.add(l);
        actionSheet.setListeners(listeners);
    }
    
    /**
     * Only closes the sheet; extends RepeatClickListener, so the work is done in
     * avertRepeatOnClick.
     */
    class CancelClickListener extends RepeatClickListener
    {
        
        @Override
        public void avertRepeatOnClick(View v)
        {
            actionSheet.dismiss();
        }
    }
    
    /**
     * Clears the download database, the cache directory and the video downloads, then resets the
     * size label.
     */
    class ClearCacheClickListener extends RepeatClickListener
    {
        
        @Override
        public void avertRepeatOnClick(View v)
        {
            // The sheet is dismissed and the progress bar shown on the UI thread before the
            // background work is queued.
            actionSheet.dismiss();
            showMiddleProgressBar(getTitleText());
            BackgroundTaskRunner.getInstance().executeSerial(new Runnable()
            {
                
                @Override
                public void run()
                {
                    // Download records are cleared before the files are deleted. View updates are
                    // posted through runOnUiThread because this runnable runs off the UI thread.
                    DownLoadDbHelper.clearAll();
                    FileUtils.delete(cachePath);
                    runOnUiThread(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            cacheSizeText.setText("");
                            hideMiddleProgressBar();
                            // Broadcasts ACTION_PACKAGE_DELETE so other components can react to
                            // the removed packages.
                            sendBroadcast(new Intent("ACTION_PACKAGE_DELETE"));
                        }
                    });
                    // Video downloads are cancelled after the UI update is posted, so the progress
                    // bar can hide before this part finishes.
                    DownloadCenter downloadCenter = DownloadCenter.getInstances(getApplicationContext());
                    List<LeDownloadInfo> downloadInfoList = downloadCenter.getDownloadInfoList();
                    while (null != downloadInfoList && downloadInfoList.size() > 0)
                    {
                        downloadCenter.cancelDownload(downloadInfoList.get(0), true);
                    }
                }
            }, 10);
        }
    }
    
    /**
     * 检查版本更新
     */
    private void checkUpdateByHand()
    {
        // The progress bar's visibility doubles as a busy flag: a second tap while a check is
        // running returns at once.
        if (updateProgress.getVisibility() == View.VISIBLE)
        {
            return;
        }
        updateProgress.setVisibility(View.VISIBLE);
        
        ApkUpdater apkUpdater = new ApkUpdater(this, UpgradeUrls.getUpgradeUrl(),
                new ApkUpdater.UpdateCallback()
                {
                    @Override
                    public void onStateChanged(Object... params)
                    {
                        // Every callback hides the bar first. Code 2 shows it again, code 4 keeps
                        // it hidden, and codes not listed leave it hidden. equals compares against
                        // a boxed Integer, so only Integer values match.
                        updateProgress.setVisibility(View.GONE);
                        
                        if (params != null && params.length > 0)
                        {
                            if (params[0].equals(-1))
                            {
                                showToastError(R.string.download_apk_failed);
                            }
                            else if (params[0].equals(1))
                            {
                                showToastSuccess(R.string.alreadylatest);
                            }
                            else if (params[0].equals(2))
                            {
                                updateProgress.setVisibility(View.VISIBLE);
                            }
                            else if (params[0].equals(4))
                            {
                                updateProgress.setVisibility(View.GONE);
                            }
                        }
                    }
                });
        
        // The false argument is passed through to ApkUpdater; progress and outcome arrive only
        // through onStateChanged.
        apkUpdater.checkUpdate(false);
    }
    
    /**
     * 注销登录<br>
     * 被调用逻辑: click <br>
     * 
     */
    private void showLogoutDialog()
    {
        // The message and button labels are set below, and the dialog is shown at the end of this
        // method.
        final AlertDialogBuilder dialog = new AlertDialogBuilder(SettingActivity.this, false,
                false);
        dialog.setTitle(R.string.tips);
        dialog.setTitleColor(Color.BLACK);
        dialog.setMessage("", 16, Color.BLACK);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog1, int which)
            {
                // Confirming shows the progress bar and swaps the message before the logout work
                // is handed to executeOtherThread.
                showMiddleProgressBar(getString(R.string.setting));
                dialog.setMessage(
                        getString(R.string.logout));
                executeOtherThread(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        dialog1.dismiss();
                        // RESULT_OK is set and ACTION_EXIT_LOGIN is broadcast before
                        // LogoutHelper.logout, so the caller and receivers are told before logout
                        // runs.
                        setResult(Activity.RESULT_OK);
                        
                        Intent exitLogin = new Intent("ACTION_EXIT_LOGIN");
                        sendBroadcast(exitLogin);
                        
                        LogoutHelper.logout(SettingActivity.this);
                    }
                }, 10);
            }
        });
        // The listener's parameter shadows the outer builder, so this dismisses the
        // DialogInterface that was passed in.
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Total shown = offline folder MB + sum of download file lengths in MB. For example, a 2 MB
     * folder and downloads totalling 3,145,728 bytes give 2 + 3 = 5, shown as "5.00M".
     */
    private void refreshCacheSize()
    {
        BackgroundTaskRunner.getInstance().execute(new Runnable()
        {
            
            @Override
            public void run()
            {
                //计算离线文件大小
                cacheSizeMb = ImageUtils2.getFolderSize(cacheFile) / 1024 / 1024;
                //计算视频下载文件总大小
                float downloadSizeMb = 0.0f;
                DownloadCenter downloadCenter = DownloadCenter.getInstances(getApplicationContext());
                List<LeDownloadInfo> downloadInfoList = downloadCenter.getDownloadInfoList();
                for(int i=0;i<downloadInfoList.size();i++){
                    downloadSizeMb+=downloadInfoList.get(i).getFileLength();
                }
                // When no downloads exist, the sum stays 0 and the division is skipped.
                if(downloadSizeMb>0){
                    downloadSizeMb=downloadSizeMb/1024/1024;
                }
                cacheSizeMb=cacheSizeMb+downloadSizeMb;
                runOnUiThread(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        // String.format uses the default locale, so the decimal separator can
                        // differ by device.
                        String number = String.format("%.2fM", cacheSizeMb);
                        cacheSizeText.setText(number + "");
                    }
                });
            }

        }, 10);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Request 1011 refreshes only on RESULT_OK; WipeCacheActivity sets RESULT_OK whenever the
        // user backs out.
        if (resultCode == Activity.RESULT_OK)
        {
            switch(requestCode)
            {
                case 1011:
                    refreshCacheSize();
                    break;
            }
        }
        // Bind info is reloaded after the phone-binding screen returns, whatever its result code.
        if(requestCode == 10001) {
            loadBindInfo((EApplication)getApplication(),EApplication.loadState +"",CWSys.getSharedLong("SHARE_PRE_CURR_LOGIN_USER", 0L)+"");
        }
    }

    @Override
    public void onBackPressed()
    {
        // Always returns RESULT_OK, whether the user leaves by the system back key or by the
        // title-bar back action.
        setResult(Activity.RESULT_OK);
        finish();
    }
    /**
     * Builds a full-width dialog anchored to the bottom of the screen; its toggle images reflect
     * per-user booleans that default to true.
     */
    private void showReadSettingDialog(){
        readSettingDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        readSettingView=LayoutInflater.from(this).inflate(R.layout.activity_read_setting,null);
        assessImage=(ImageView)readSettingView.findViewById(R.id.iv_setting_assess);
        closeButton=(Button)readSettingView.findViewById(R.id.btn_close_setting);
        listenSpeakImage=(ImageView)readSettingView.findViewById(R.id.iv_setting_listen_speak);
        assessImage.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        listenSpeakImage.setOnClickListener(clickListener);
        readSettingDialog.setContentView(readSettingView);
        // Keys are the base name plus the user id, the same keys the toggle branches of
        // clickListener write to.
        boolean isAssess=CWSys.getSharedBoolean("SHARE_KEY_IS_ASSESS"+getUserInfoBase().getUserId(),true);
        assessImage.setSelected(isAssess);
        boolean isPlayStem=CWSys.getSharedBoolean("SHARE_KEY_IS_PLAY_STEM_AUDIO"+getUserInfoBase().getUserId(),true);
        listenSpeakImage.setSelected(isPlayStem);
        WindowManager.LayoutParams lp;
        readSettingDialog.getWindow().setGravity(Gravity.BOTTOM);
        lp = readSettingDialog.getWindow().getAttributes();
        // The width is copied from the screen width into the window attributes, and setAttributes
        // applies it.
        lp.width = DensityUtil.getScreenWidth(getApplicationContext());
        readSettingDialog.getWindow().setAttributes(lp);
        readSettingDialog.show();
    }
    /**
     * Initialised with the activity, so it exists before initEvent and showReadSettingDialog
     * attach it.
     */
    private RepeatClickListener clickListener = new RepeatClickListener()
    {
        
        @Override
        public void avertRepeatOnClick(View v)
        {
            int id = v.getId();
            if (id == R.id.setting_modify_password)
            {
                // 修改密码
                MeNavigator.goToModifyPassword(R.string.go_back,SettingActivity.this);
            }
            else if(id ==R.id.setting_read)
            {
                showReadSettingDialog();
            }
            else if (id == R.id.ly_cleancache)
            {
                // 清空缓存
                MeNavigator.goToWipeCache(SettingActivity.this,R.string.go_back,1011);
            }
            else if (id == R.id.ly_version_update)
            {
                // 版本更新
                checkUpdateByHand();
            }
            else if (id == R.id.lylogout)
            {
                // 注销登录
                showLogoutDialog();
            }
            else if (id == R.id.ly_about)
            {
                // 关于
                MeNavigator.goToAbout(SettingActivity.this);
            }
            else if (id == R.id.setting_online_service_rl)
            {
                // 在线客服
                MeNavigator.goToOnlineService(SettingActivity.this,R.string.go_back,  "" , SettingActivity.this
                        .getString(R.string.online_service));
            }
            else if(id==R.id.binded_phone_number) {
                // Passes the number currently displayed, which is blank after an unbind cleared
                // it.
                String s = phoneNumberText.getText().toString();
                if(null!=s) {
                    MeNavigator.goToModifyPhone(SettingActivity.this,R.string.go_back, s);
                }
            }
            else if(id==R.id.iv_setting_assess){
                // Flips the selection, then saves the new state under the user-keyed preference
                // that showReadSettingDialog reads.
                v.setSelected(!v.isSelected() ? true : false);
                CWSys.setSharedBoolean("SHARE_KEY_IS_ASSESS"+getUserInfoBase().getUserId(),v.isSelected());
            }
            else if(id==R.id.iv_setting_listen_speak){
                v.setSelected(!v.isSelected() ? true : false);
                CWSys.setSharedBoolean("SHARE_KEY_IS_PLAY_STEM_AUDIO"+getUserInfoBase().getUserId(),v.isSelected());

            }
            else if(id==R.id.btn_close_setting){
                // Dismisses the dialog most recently built by showReadSettingDialog.
                readSettingDialog.dismiss();
            }
        }
    };
}
