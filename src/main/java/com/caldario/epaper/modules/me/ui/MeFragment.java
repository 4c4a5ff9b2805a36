/*
 * Builds the "Me" tab: it shows the user's avatar, name, school and class, membership badge,
 * practice statistics and a pending-upload marker, and routes taps to other screens. onCreateView
 * binds the views and fills them from the data already held by EApplication. onResume then
 * refreshes the statistics (cached copy first, then the network), the school label and the service
 * list. Results from MeDao are saved through SerializableCache and, for school and services,
 * stored back on the application object, so later screens and later visits can use them. An upload
 * listener is registered in onCreateView and removed in onDestroy, and it re-checks the pending
 * submit tasks each time an upload completes.
 */
package com.caldario.epaper.modules.me.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.baidu.mobstat.StatService;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.bean.DoWorkReport;
import com.caldario.epaper.modules.me.bean.SchoolDetail;
import com.caldario.epaper.modules.me.bean.ServiceDetail;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.navigation.AnswerSubmitManager;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.viedoexplantion.navigation.VideoExplainNavigator;
import com.caldario.epaper.util.ActivityNavigator;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.volley.AsyncUploadLargeFileManager;
import com.caldario.libs.widget.MarqueeTextView;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.listener.RequestCallback;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MeFragment extends Fragment {
    private final String tag = "MeFragment";
    private ImageView headImage;
    private TextView nameText;
    private TextView schoolNameText;
    private TextView vipStatusText;
    private TextView newPaperStatusText;
    private TextView submitStatusText;
    private ImageView settingImage;
    private ViewGroup newPaperLayout, learnRecordLayout;
    private UserInfoBase userInfo;
    private ViewGroup responseLayout, questionLayout, waiterLayout;
    private MarqueeTextView syncReadNumText;
    private MarqueeTextView listenTestNumText;
    private SchoolDetail school;
    private List<SchoolDetail> schoolList;
    /**
     * Set in onAttach and read by setupViews and most callbacks; the lifecycle runs onAttach
     * before onCreateView, so it is non-null by the time views are built.
     */
    private Activity activity;
    /**
     * Starts empty, so the first updateWorkCounts call in setupViews shows zero counts until
     * cached or fetched reports arrive.
     */
    private List<DoWorkReport> workReports = new ArrayList<DoWorkReport>();
    private EApplication app;
    private View rootView;
    private View servicesLayout; // 我的服务
    private ImageView headBgImage; // 头像背景图

    public static MeFragment newInstance() {
        MeFragment newPaperFragment = new MeFragment();
        return newPaperFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_me, null);
        bindViews(rootView);
        setupViews();
        return rootView;
    }

    /**
     * 绑定视图
     *
     * @param v
     */
    private void bindViews(View v) {
        newPaperLayout = (ViewGroup) v.findViewById(R.id.me_newpaper);
        learnRecordLayout = (ViewGroup) v.findViewById(R.id.me_learn_record);
        settingImage = (ImageView) v.findViewById(R.id.me_setting);
        responseLayout = (ViewGroup) v.findViewById(R.id.btn_response);
        questionLayout = (ViewGroup) v.findViewById(R.id.btn_question);
        waiterLayout = (ViewGroup) v.findViewById(R.id.btn_waiter);
        newPaperStatusText = (TextView) v.findViewById(R.id.me_newpaper_status);
        headImage = (ImageView) v.findViewById(R.id.me_head_iv);
        nameText = (TextView) v.findViewById(R.id.me_name_tv);
        schoolNameText = (TextView) v.findViewById(R.id.me_school_name_tv);
        vipStatusText = (TextView) v.findViewById(R.id.me_member_iv);
        syncReadNumText = (MarqueeTextView) v.findViewById(R.id.syn_read_num_tv);
        listenTestNumText = (MarqueeTextView) v.findViewById(R.id.listen_test_num_tv);
        submitStatusText = (TextView) v.findViewById(R.id.me_submit_status);
        headBgImage = (ImageView) v.findViewById(R.id.head_bg_iv);

        /*我的服务*/
        servicesLayout = v.findViewById(R.id.btn_mine_services);
        // These two button fields are declared further down the class, next to the click listener
        // that uses them.
        videoButton = (Button) v.findViewById(R.id.video_button);
        wrongQuestionButton = (Button) v.findViewById(R.id.btn_temp_wrong_question_book);
    }


    /**
     * 初始化view
     */
    private void setupViews() {
        // Needs the activity captured in onAttach; the views must already be bound because the
        // calls below write into them.
        app = (EApplication) activity.getApplication();
        userInfo = app.getUserInfo();
        updateSchoolInfo(0);
        updateWorkCounts();
        refreshUserInfo();

        // Paired with the unregister call in onDestroy; without that call the upload manager would
        // keep calling back into a destroyed fragment.
        AsyncUploadLargeFileManager.getInstance().registerListener(uploadListener);

        headImage.setOnClickListener(clickListener);
        vipStatusText.setOnClickListener(clickListener);
        newPaperLayout.setOnClickListener(clickListener);
        learnRecordLayout.setOnClickListener(clickListener);
        settingImage.setOnClickListener(clickListener);
        waiterLayout.setOnClickListener(clickListener);
        responseLayout.setOnClickListener(clickListener);
        questionLayout.setOnClickListener(clickListener);
        servicesLayout.setOnClickListener(clickListener);
        videoButton.setOnClickListener(clickListener);
        wrongQuestionButton.setOnClickListener(clickListener);
    }

    private RepeatClickListener clickListener = new RepeatClickListener() {

        @Override
        public void avertRepeatOnClick(View v) {
            // Each clickable view shares this one listener, so the view id alone picks the
            // destination. An id not listed here does nothing.
            int viewId = v.getId();
            if (viewId == R.id.me_head_iv) {
                MeNavigator.goToMyInfo(activity, R.string.go_back, 19);
            } else if (viewId == R.id.me_learn_record) {
                MeNavigator.goToLearnRecordH5(1, activity, R.string.go_back, 20, "", "");
            } else if (viewId == R.id.btn_question) {
                MeNavigator.goToOnlineService(activity, R.string.go_back,
                        getString(R.string.faq_url),
                        getString(R.string.faq));
            } else if (viewId == R.id.btn_response) {
                MeNavigator.goToIssueResponse(R.string.go_back, activity);
            } else if (viewId == R.id.me_setting) {
                MeNavigator.goToSetting(activity, R.string.go_back, 21, 102);
            } else if (viewId == R.id.btn_waiter) {
                // Opens the dialer with the service number already filled in. On a device with no
                // dialer, startActivity throws ActivityNotFoundException, which is only logged, so
                // the tap does nothing visible.
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + getString(R.string.service_phone));
                    intent.setData(data);
                    intent.putExtra("INTENT_FLAG_SOURCE", true);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    CWLog.e(tag, "手机上没有安装拨号软件");
                }
            } else if (viewId == R.id.me_member_iv) {
                // The membership badge and the "my services" row open the same screen with the
                // same code, 24.
                MeNavigator.goToMyServices(R.string.go_back, activity, 24);
            } else if (viewId == R.id.me_newpaper) {
                MeNavigator.goToServices(R.string.go_back, activity, 2);
            } else if (viewId == R.id.btn_mine_services) {
                MeNavigator.goToMyServices(R.string.go_back, activity, 24);
            } else if (viewId == R.id.video_button) {
                IntentLauncher.startTestActivity(R.string.go_back, activity);
            } else if (viewId == R.id.btn_temp_wrong_question_book) {
                // The web view title is taken from the button's current label, so renaming the
                // button text also renames the opened page.
                VideoExplainNavigator.openCordovaWebView(R.string.go_back, activity, 2, null, null, null, 0, null,
                        null, null, wrongQuestionButton.getText().toString(), -1, -1, null, null, 20);
            }
        }

    };
    private Button videoButton;
    private Button wrongQuestionButton;

    private void loadStatistics() {
        // Shows the last saved statistics at once, then asks the server for fresh ones; the
        // network success handler writes back to the same cache key.
        SerializableCache.getInstance().loadSerializable("SHARE_KEY_MODULE_SUBMIT_STATISTICS", new RequestCallback() {
            @Override
            public void success(Object t) {
                // Nothing cached yet reads as null; the list stays as it was.
                if (t != null) {
                    workReports = (List<DoWorkReport>) t;
                    updateWorkCounts();
                }
                // Runs whether or not a cached list was found, so the fresh request is always made
                // after a cache hit or miss.
                loadWorkReports("10,5,15");
            }

            @Override
            public void failed(Object t) {

            }

            @Override
            public void failed(int errorCode, Object message) {
                // A cache read error still falls through to the network request.
                loadWorkReports("10,5,15");
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        loadStatistics();
        // The label is rebuilt on each resume: first "school,class" from the default class, then
        // it is overwritten with the application's school name plus the class when that name is
        // non-empty, so the school object's name wins when both exist.
        school = app.getSchool();
        Clazz clazz = app.getDefaultClazz();
        if (clazz != null) {
            if (clazz.getSchoolName() != null && !clazz.getSchoolName().equals("")) {
                schoolNameText.setText(clazz.getSchoolName() + "," + clazz.getClassName());
            }
        }
        if (school != null) {
            if (school.getSchoolName() != null && !school.getSchoolName().equals("")) {
                schoolNameText.setText(school.getSchoolName());
                if (clazz != null) {
                    schoolNameText.append("," + clazz.getClassName());
                }
            }
        }
        // Uses the application's service list when one is held, otherwise fetches it.
        loadServices();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncUploadLargeFileManager.getInstance().unRegisterListener(uploadListener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private void loadWorkReports(String moduleIds) {
        // Without a logged-in user no request is made and the displayed counts stay as they are.
        if (EApplication.getInstance().getUserInfo() != null) {
            MeDao.getInstance().getDoWorkReport(EApplication.loadState, moduleIds, new AuthErrorCallback(activity, EApplication.getInstance().getUserInfo().getUserId() + "") {
                @Override
                public void success(Object t) {
                    // Saving the list here is what lets the next loadStatistics show these numbers
                    // straight from the cache.
                    workReports = (List<DoWorkReport>) t;
                    SerializableCache.getInstance().saveSerializable("SHARE_KEY_MODULE_SUBMIT_STATISTICS", (Serializable) workReports);
                    updateWorkCounts();
                }

                @Override
                public void failed(int errorCode, Object message) {
                    super.failed(errorCode, message);
                }

                @Override
                public void failed(Object t) {
                    // An authentication failure sends the user to the login screen; other failures
                    // on this path are ignored.
                    if (t instanceof AuthFailureError) {
                        ActivityNavigator.goToLogin(activity);
                    }
                }
            });
        }

    }

    public void updateSchoolInfo(int clazzId) {
        // When the application holds no school, a fetch is started. Its success handler only
        // stores the school and does not touch the label, so the label is filled on a later
        // onResume or updateSchoolInfo call.
        school = app.getSchool();
        if(school == null) {
            loadSchoolInfo();
        }
        if (null != school) {
            schoolNameText.setText(school.getSchoolName());
            Clazz clazz = app.getDefaultClazz();
            if (null != clazz) {
                schoolNameText.append("," + clazz.getClassName());
            }
        }
    }

    private void loadSchoolInfo() {
        if (EApplication.getInstance().getUserInfo() != null) {
            MeDao.getInstance().getSchoolInfo(new AuthErrorCallback(activity, EApplication.getInstance().getUserInfo().getUserId() + "") {

                @Override
                public void success(Object t) {
                    List<SchoolDetail> schools = (List<SchoolDetail>) t;
                    // An empty server list clears the selection; null is then stored on the
                    // application and in the cache.
                    if (schools.isEmpty()) {
                        school = null;
                    } else {
                        // With several schools, the first one is taken as the default.
                        school = schools.get(0);
                    }
                    app.setSchool(school);
                    // 缓存选中校园
                    SerializableCache.getInstance().saveSerializable("SHARE_KEY_CHOOSE_SCHOOL", school);
                    // 缓存用户所在校园班级列表
                    SerializableCache.getInstance().saveSerializable("SHARE_KEY_ALL_SCHOOL", (Serializable) schools);
                }

                @Override
                public void failed(Object t) {
                    // Both failure callbacks fall back to the last saved school list.
                    loadCachedSchool();
                }

                @Override
                public void failed(int errorCode, Object message) {
                    super.failed(errorCode, message);
                    loadCachedSchool();
                }
            });
        }

    }

    /**
     * 加载缓存的学校信息作为默认学校
     */
    private void loadCachedSchool() {
        SerializableCache.getInstance().loadSerializable("SHARE_KEY_ALL_SCHOOL", new RequestCallback() {
            @Override
            public void success(Object t) {
                schoolList = (List<SchoolDetail>) t;
                // A missing or empty cached list leaves the current school unchanged.
                if (schoolList != null && !schoolList.isEmpty()) {
                    school = schoolList.get(0);
                    app.setSchool(school);
                }
            }

            @Override
            public void failed(Object t) {

            }

            @Override
            public void failed(int errorCode, Object message) {

            }
        });
    }

    public void refreshUserInfo() {
        try {
            // Re-reads the user from the application each call, so calling this after a profile
            // change shows the new avatar and name.
            userInfo = app.getUserInfo();
            if (userInfo != null) {
                String headerPath = userInfo.getAvatar();
                // With no avatar URL, the path is built from a string resource followed by the
                // numeric resource id of the about icon.
                if (TextUtils.isEmpty(headerPath)) {
                    headerPath = getString(R.string.default_avatar_file_path) + R.mipmap.about_icon;
                }
                // Loading is asynchronous; the listener passed here has empty handlers, so results
                // are not acted on.
                ImageLoader.getInstance().displayImage(headerPath, headImage, EpaperConstants.getAboutIconOptions(), imageLoadListener);
                nameText.setText(userInfo.getRealName());
            }
        } catch (IllegalStateException e) {

        } catch (OutOfMemoryError e) {

        }
    }

    private void updateWorkCounts() {
        // Slot 0 holds module 10, slot 1 module 5 and slot 2 module 15, the same ids
        // loadStatistics requests; a module missing from the reports stays at 0.
        int[] workCounts = {0, 0, 0};
        int syncReadWorkCount = 0;
        int syncReadWorkLong = 0;
        // If a module id appears twice, the later report overwrites the earlier one.
        for (DoWorkReport report : workReports) {
            switch (report.getModuleId()) {
                case 10:
                    workCounts[0] = report.getWorkCount();
                    syncReadWorkCount = workCounts[0];
                    // Duration of module 10; setWorkTimeText splits it as a count of seconds.
                    syncReadWorkLong = (int) report.getWorkLong();
                    break;
                case 5:
                    workCounts[1] = report.getWorkCount();
                    break;
                case 15:
                    workCounts[2] = report.getWorkCount();
                    break;
            }
        }
        int syncReadCountLength = String.valueOf(workCounts[1]).length();
        // The number of digits decides where the colored span starts. For a count of 12 the length
        // is 2, so the span covers index 2 up to 3, the single character right after the digits.
        int syncTestCountLength = String.valueOf(workCounts[2]).length();
        // Only slot 2 (module 15) is shown in this view; the arguments 48, 0 and the first length
        // are not read by setHighlightedText.
        setHighlightedText(R.string.work_count_tx, listenTestNumText, workCounts[2] + "", 48, 0, syncTestCountLength, syncTestCountLength, syncTestCountLength + 1);
        setWorkTimeText(syncReadWorkLong, syncReadWorkCount, syncReadNumText);
    }

    private void setWorkTimeText(int syncReadWorkLong, int workCounts, TextView syncReadStatisticsText) {
        // Worked example: 3725 seconds gives hour 1, minute (3725 % 3600) / 60 = 2 and second 5,
        // shown as "1h2min5s". Because 86400 is a multiple of 3600, the % 86400 step does not
        // change the result.
        long hour = syncReadWorkLong / 3600;
        long minute = syncReadWorkLong % 86400 % 3600 / 60;
        long second = syncReadWorkLong % 86400 % 3600 % 60;
        String time;
        int desc = R.string.work_time_count_tx;

        try {
            // The unit is picked by the largest non-zero part: hours print all three parts
            // (including "0min" when needed), minutes print minutes and seconds, and otherwise
            // only seconds are printed.
            if (hour > 0) {
                time = hour + "h" + minute + "min" + second + "s";
                SpannableString spannableString = new SpannableString(activity.getString(desc, time, workCounts + ""));
                // The offsets assume the formatted text begins with the time, followed by one
                // character and then the count. For "1h2min5s" the spans cover "h" at 1 to 2,
                // "min" at 3 to 6, the "s" plus the next character at 7 to 9, and one character
                // after the count digits.
                spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.tran_white_5)), (hour + "").length(), ((hour + "").length() + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.tran_white_5)), (hour + "").length() + (minute + "").length() + 1, (hour + "").length() + (minute + "").length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.tran_white_5)), (hour + "").length() + 1 + (minute + "").length() + 3 + (second + "").length(), (hour + "").length() + 1 + (minute + "").length() + 3 + (second + "").length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.tran_white_5)), (hour + "").length() + 1 + (minute + "").length() + 3 + (second + "").length() + 2 + (workCounts + "").length(), (hour + "").length() + 1 + (minute + "").length() + 3 + (second + "").length() + 2 + (workCounts + "").length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                syncReadStatisticsText.setText(spannableString);
            } else {
                if (minute > 0) {
                    time = minute + "min" + second + "s";
                    SpannableString spannableString = new SpannableString(activity.getString(desc, time, workCounts + ""));
                    // Same scheme without hours: for "2min5s" the spans are 1 to 4 ("min"), 5 to 7
                    // ("s" plus the next character), and one character after the count.
                    spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.tran_white_5)), (minute + "").length(), ((minute + "").length() + 3), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.tran_white_5)), (minute + "").length() + 3 + (second + "").length(), (minute + "").length() + 3 + (second + "").length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.tran_white_5)), (minute + "").length() + 3 + (second + "").length() + 2 + (workCounts + "").length(), (minute + "").length() + 3 + (second + "").length() + 2 + (workCounts + "").length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    syncReadStatisticsText.setText(spannableString);
                } else {
                    time = second + "s";
                    SpannableString spannableString = new SpannableString(activity.getString(desc, time, workCounts + ""));
                    // For 45 seconds the text begins "45s", so the first span covers 2 to 4, the
                    // "s" and the character after it.
                    spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.tran_white_5)), (second + "").length(), ((second + "").length() + 2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.tran_white_5)), (second + "").length() + 2 + (workCounts + "").length(), (second + "").length() + 2 + (workCounts + "").length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    syncReadStatisticsText.setText(spannableString);
                }
            }
        }catch (IndexOutOfBoundsException e){
            time = hour + "h" + minute + "min" + second + "s";
            SpannableString spannableString = new SpannableString(activity.getString(desc, time, workCounts + ""));
            syncReadStatisticsText.setText(spannableString);
        }
    }

    private void setHighlightedText(int textId, TextView textView, String contentText, int num, int code, int textStart, int spanStart, int spanEnd) {
        // The string resource is formatted with the given content, and only the range from
        // spanStart to spanEnd is recolored.
        SpannableString spannableString = new SpannableString(activity.getString(textId, contentText));
        spannableString.setSpan(
                new ForegroundColorSpan(activity.getResources().getColor(
                        R.color.tran_white_5)), spanStart, spanEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    public void loadServices() {
        // A list already held by the application is reused without a request; only a null list
        // triggers the fetch.
        List<ServiceDetail> sdl = app.getServiceDetailList();
        if (null != sdl) {
            updateVipStatus(sdl);
        } else {
            UserInfoBase user = app.getUserInfo();
            if (null != user) {
                // The request is skipped when no user is logged in, leaving the badge as it was.
                MeDao.getInstance().getServiceDetails(app, EApplication.loadState, user.getUserId(), 0, new AuthErrorCallback(getActivity(), EApplication.getInstance().getUserInfo().getUserId() + "") {
                    @Override
                    public void failed(int errorCode, Object message) {
                       super.failed(errorCode,message);
                    }

                    @Override
                    public void failed(Object t) {
                    }

                    @Override
                    public void success(Object t) {
                        List<ServiceDetail> serviceDetailList = (List<ServiceDetail>) t;
                        // Cached and stored on the application, so the next loadServices call
                        // takes the branch above and makes no request.
                        SerializableCache.getInstance().saveSerializable("SHARE_KEY_SERVICE_DETAIL_LIST", (Serializable) serviceDetailList);
                        app.setServiceDetailList(serviceDetailList);
                        updateVipStatus(serviceDetailList);
                    }
                });
            }
        }
    }

    private void updateVipStatus(List<ServiceDetail> serviceDetailList) {
        String vipStr = "";
        if (null != serviceDetailList) {
            // Any VIP entry wins and stops the scan. Otherwise a non-expired entry sets trial, and
            // later expired entries keep that value. Example: expired, active trial, expired gives
            // trial; a null, empty or all-expired list hides the badge.
            for (ServiceDetail sd : serviceDetailList) {
                if (sd.isVip()) {
                    vipStr = "VIP";
                    break;
                } else {
                    vipStr = sd.isbExpired() ? vipStr : "试用";
                }
            }
        }
        if ("VIP".equals(vipStr)) {
            vipStatusText.setVisibility(View.VISIBLE);
            vipStatusText.setText(R.string.me_vip);
        } else if ("试用".equals(vipStr)) {
            vipStatusText.setVisibility(View.VISIBLE);
            vipStatusText.setText(R.string.on_trial);
        } else {
            vipStatusText.setVisibility(View.GONE);
        }
    }

    /**
     * Registered in setupViews; each completed upload re-checks the remaining queue.
     */
    private AsyncUploadLargeFileManager.UploadFileListener uploadListener = new AsyncUploadLargeFileManager.UploadFileListener() {

        @Override
        public void updateCompleted(Object ext, String key) {
            updateSubmitStatus();
        }
    };


    private void updateSubmitStatus() {
        // The badge shows while any submit task is still pending and is hidden when the queue is
        // empty.
        schoolStatusList = AnswerSubmitManager.getInstance().getPendingTasks();
        if (schoolStatusList.size() > 0) {
            submitStatusText.setVisibility(View.VISIBLE);
        } else {
            submitStatusText.setVisibility(View.GONE);
        }
    }

    /**
     * Passed to every avatar load in refreshUserInfo; all four handlers are empty, so failures
     * leave whatever image the loader options supply.
     */
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }
    };
    /**
     * Holds the pending tasks read by the most recent updateSubmitStatus call.
     */
    private List<AnswerSubmitManager.SubmitTask> schoolStatusList;


    public void showServiceDetail(ServiceDetail serviceDetail) {
    }
}
