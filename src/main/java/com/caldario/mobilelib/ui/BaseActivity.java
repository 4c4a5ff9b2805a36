/*
 * Abstract activity that puts each subclass layout inside a shared base layout with a TitleBar.
 * onCreate runs a fixed template: preCreate, then setView inflated into the content container,
 * findViews, initEvent, init and loadData. After that it registers in ActivityStack and applies
 * the background, back-button text and click handling. onResume checks for an APK update and
 * reports to the statistics SDK and UserSession; onDestroy dismisses the progress dialog and
 * unregisters from the stack. The startActivity family is blocked unless the intent carries
 * INTENT_FLAG_SOURCE, while source checking is on. Most other members forward to titleBar or show
 * toasts, a reusable progress dialog, or swipe-to-finish settings held by a SwipeFinishHandler.
 */
package com.caldario.mobilelib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.caldario.libs.utils.DeviceUtils;
import com.caldario.libs.widget.CWProgressBar;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.ResourceIds;
import com.caldario.mobilelib.application.BaseApplication;
import com.caldario.mobilelib.listener.GoBackListener;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.utils.ActivityStack;
import com.caldario.mobilelib.utils.ApkUpdater;
import com.caldario.mobilelib.utils.BackgroundTaskRunner;
import com.caldario.mobilelib.utils.SwipeFinishHandler;
import com.caldario.mobilelib.utils.UpgradeUrls;
import com.caldario.mobilelib.utils.UserSession;
import com.caldario.mobilelib.widget.RelationMenu2;
import com.caldario.mobilelib.widget.RootViewGroup;
import com.caldario.mobilelib.widget.TitleBar;

/**
 * activity基类
 */
public abstract class BaseActivity extends Activity implements SwipeFinishHandler.AnimationCallback {

    /**
     * Each subclass gets its own simple class name, which is used when logging an inflate failure.
     */
    public String TAG = getClass().getSimpleName();

    /**
     * 刷新时间限制
     */
    public static final long REFRESH_TIME = 5 * 60 * 1000L;

    /**
     * Sentinel for an intent with no GO_BACK_ID extra; initBackText hides the back bar when it
     * sees this value.
     */
    public static final int DEF_GO_BACK = -1;

    /**
     * The same ActivityInfo instance is added to ActivityStack in onCreate and removed in
     * onDestroy.
     */
    private ActivityStack.ActivityInfo actInfo;

    /**
     * Receives the subclass layout in initContentView; the title-tap handler searches it for views
     * to scroll.
     */
    private FrameLayout mainContainer;// 承载主体内容

    protected TitleBar titleBar;

    /**
     * 是否使用公有背景
     */
    private boolean useCommentBG = true;

    /**
     * Copied into the ActivityInfo when onCreate builds it, so setTag must be called before then,
     * for example in preCreate, init or loadData.
     */
    private String tag;

    /**
     * 是否验证activity启动源
     */
    private boolean valideSource = true;

    /**
     * 是否注册百度统计
     */
    private boolean registStatistics = true;

    /**
     * 是否支持右滑返回
     */
    private boolean flingFinish = true;

    protected boolean isDestroy;

    private CWProgressBar progressBar;

    /**
     * Attached to the progress dialog again on every showCricleProgress call.
     */
    DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * 是否支持打开Activity时关闭下层Acitivty的动画,默认为true
     */
    private boolean isNeedLowerActivityAniamtion = true;

    /**
     * Every method that uses it checks for null first; while it is null, touches go straight to
     * the normal dispatch.
     */
    private SwipeFinishHandler finishHandler;

    /**
     * When set, it replaces finish() as the action of the title-bar back button.
     */
    private GoBackListener mGoBackListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so a subclass can change flags here that
        // the later steps read.
        preCreate();
        super.onCreate(savedInstanceState);
        // The base layout must be in place before initContentView looks up the title bar and
        // container, and before findViews, so the subclass views already exist. initEvent, init
        // and loadData then run in that order, all before this activity is added to ActivityStack.
        setContentView(ResourceIds.LayoutRes.activity_base);
        initContentView();
        findViews();
        // Tapping the middle title scrolls the content back to the top.
        setMiddleTextListener(new RepeatClickListener() {

            @Override
            public void avertRepeatOnClick(View v) {
                scrollToTop(mainContainer);
            }
        });

        //事件设置
        initEvent();

        //初始化成员变量
        init();

        //加载数据
        loadData();

        //初始化activity信息,tag设置
        initActivityInfo();

        //添加到activity管理器
        addActivity();

        //设置背景颜色
        if (useCommentBG) {
            // useCommentBG is read only at this point, so setUseCommonBG(false) has an effect only
            // if it is called from one of the earlier template steps.
            findViewById(ResourceIds.IdRes.activity_base_container).setBackgroundResource(ResourceIds.ColorRes.main_bg_color);
        }

        // 设置标题栏返回键文字
        initBackText();

        // 设置返回事件
        initBackEvent();

        //保存值回调
        saveStateCallBack(savedInstanceState);
    }

    /**
     * 设置是否支持右滑返回，默认：支持
     *
     * @param flingFinish true:支持 false:不支持
     */
    protected void setFlingFinish(boolean flingFinish) {
        this.flingFinish = flingFinish;
    }

    /**
     * 滚动到顶部。
     *
     * @param vg
     */
    private void scrollToTop(ViewGroup vg) {
        // Depth-first walk: a ScrollView scrolls smoothly to (0,0) and a ListView to position 0.
        // Any ViewGroup that has children, including those two, is walked as well, so nested
        // scrollers also reset.
        int count = vg.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = vg.getChildAt(i);
            if (child instanceof ScrollView) {
                ScrollView scroll = (ScrollView) child;
                scroll.smoothScrollTo(0, 0);
            } else if (child instanceof ListView) {
                ListView listview = (ListView) child;
                listview.smoothScrollToPosition(0);
            }
            if (child instanceof ViewGroup) {
                // Empty groups are skipped, because a walk into them would find nothing.
                if (((ViewGroup) child).getChildCount() == 0) {
                    continue;
                } else {
                    scrollToTop((ViewGroup) child);
                }
            }
        }
    }

    /**
     * 获取到activity的焦点后，百度统计SDK会收集Activity名称
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A new ApkUpdater is created and checks for an update on every resume, not only on the
        // first start.
        checkUpdate();
        if (registStatistics) {
            // Statistics are reported only while registStatistics is true; UserSession is told
            // about every resume and pause whatever that flag says.
            StatService.onResume(this);
        }
        UserSession.onActivityResume(this);
    }

    /**
     * activity的失去焦点后，百度统计SDK会收集Activity名称
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (registStatistics) {
            StatService.onPause(this);
        }
        UserSession.onActivityPause(this);
    }

    /**
     * 保存去信息
     */
    protected void saveStateCallBack(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        // The dialog is closed here because hideCricleProgress does nothing once the activity is
        // finishing.
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
        super.onDestroy();
        // The activity is unregistered with the same actInfo it was added with, and only then is
        // isDestroy set.
        removeActivity();
        isDestroy = true;
    }

    /**
     * activity在显示的时候,百度统计会将activity名称上传，此方法设置值是否可以发送统计数据
     */
    protected void registStatistics(boolean regist) {
        registStatistics = regist;
    }

    /**
     * 是否使用公共背景
     */
    public void setUseCommonBG(boolean useCommentBG) {
        this.useCommentBG = useCommentBG;
    }

    /**
     * 初始化成员变量
     */
    protected abstract void init();

    /**
     * 从父布局中取出组件
     */
    protected abstract void findViews();

    /**
     * 设置加载的布局XML
     */
    protected abstract int setView();

    /**
     * 加载数据
     */
    protected abstract void loadData();

    /**
     * 添加控件事件监听
     */
    protected abstract void initEvent();

    /**
     * 获取UserInfo 信息
     */
    public UserInfoBase getUserInfoBase() {
        // Uses the application's lazy load, which also refreshes UserSession.userId as a side
        // effect.
        return getBaseApplication().getUserInfo();
    }

    /**
     * 获取BaseApplication
     */
    protected BaseApplication getBaseApplication() {
        // The application class has to be BaseApplication or a subclass; any other class throws
        // ClassCastException here.
        return (BaseApplication) getApplication();
    }

    /**
     * 线程管理，这里使用的是网络数据库线程管理
     */
    public void executeDBThread(Runnable runnable, int pos) {
        BackgroundTaskRunner.getInstance().runDb(runnable, pos);
    }

    /**
     * 线程管理，这里使用的是其他线程管理
     */
    public void executeOtherThread(Runnable runnable, int pos) {
        BackgroundTaskRunner.getInstance().runOther(runnable, pos);
    }

    public String getApplicationTag() {
        return getBaseApplication().getAppTag();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public Activity getActivity(String tag, String key) {
        // Returns null when ActivityStack has no entry for this tag and key.
        ActivityStack.ActivityInfo activityInfo = ActivityStack.getInstance().findInfo(tag, key);
        return activityInfo != null ? activityInfo.getActivity() : null;
    }

    public void setValideSource(boolean valideSource) {
        this.valideSource = valideSource;
    }

    /**
     * 初始化返回按钮事件监听
     */
    private void initBackEvent() {
        // Without a title bar in the layout, no back handler is installed.
        if (titleBar != null) {
            titleBar.setBackListener(new BackClickListener());
        }
    }

    /**
     * 初始化标题栏返回键文字
     */
    public void initBackText() {
        Intent intent = getIntent();
        if (intent != null && titleBar != null) {
            // Example: with no GO_BACK_ID extra the value is -1 and the back bar is hidden. With
            // an id, setBackText(id) is tried, and any exception it throws also hides the bar.
            int id = intent.getIntExtra("GO_BACK_ID", DEF_GO_BACK);
            if (id == DEF_GO_BACK) {
                hideBackBar();
            } else {
                try {
                    setBackText(id);
                } catch (Exception e) {
                    hideBackBar();
                }
            }
        }
    }

    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    public void setTitleBarDividerGone() {
        titleBar.hideDivider();
    }

    public void showTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
    }

    public void setTitleText(int id) {
        titleBar.setTitle(id);
    }

    public void setBackImg(int resId) {
        if (titleBar != null) {
            titleBar.setBackImg(resId);
        }
    }

    public void setTitleText(String id) {
        titleBar.setTitle(id);
    }

    public String getTitleText() {
        return titleBar.getTitle();
    }

    public void setMenuTitle(String[] titleArray) {
        titleBar.setMenuTitle(titleArray);
    }

    public void setDynamicTitle(String title) {
        titleBar.setDynamicTitle(title);
    }

    public void setRightBtnText(String text, int color) {
        titleBar.setRightBtnTextAndColor(text, color);
    }

    public void setMenuListener(RelationMenu2.OnMenuClickListener listener) {
        titleBar.setMenuListener(listener);
    }

    public void hideBackBar() {
        titleBar.hideBackBar();
    }

    public void showBackBar() {
        titleBar.showBackBar();
    }

    public void setBackText(int id) {
        titleBar.setBackText(id);
    }

    public void setBackText(String showText) {
        titleBar.setBackText(showText);
    }

    public void setBackTextSytle(int drawable, int paddingLeft) {
        titleBar.setBackTextStyle(drawable, paddingLeft);
    }

    public void setMiddleTextListener(RepeatClickListener listener) {
        titleBar.setMiddleTextListener(listener);
    }

    protected void setGoBackListener(GoBackListener listener) {
        this.mGoBackListener = listener;
    }

    public void showLeftProgressBar(String id) {
        titleBar.showLeftProgressBar(id);

    }

    public void hideLeftProgressBa() {
        titleBar.hideLeftProgressBar();
    }

    public void showMiddleProgressBar(String id) {
        titleBar.showMiddleProgressBar(id);
    }

    public boolean isShowMiddleProgressBar() {
        return titleBar.isMiddleProgressBarShowing();
    }

    public void hideMiddleProgressBar() {
        titleBar.hideMiddleProgressBar();
    }

    public void showRightProgressBar(String id) {
        titleBar.showRightProgressBar(id);
    }

    public void hideRightProgressBar() {
        titleBar.hideRightProgressBar();
    }

    public void setRightBtnText(int id) {
        titleBar.setRightBtnText(id);
    }

    public void setRightBtnEnable(boolean enable) {
        titleBar.setRightBtnEnable(enable);
    }

    public void setRightBtnListener(RepeatClickListener listener) {
        titleBar.setRightBtnListener(listener);
    }

    public void setImgRightBtnListener(RepeatClickListener listener) {
        titleBar.setImgRightBtnListener(listener);
    }

    public void setRightBtnBG(Drawable drawable) {
        titleBar.setRightBtnBG(drawable);
    }

    public void setRightBtnBG(int bg) {
        titleBar.setRightBtnBG(bg);
    }

    public void setImgRightBtn(int res) {
        titleBar.setImgRightBtn(res);
    }

    public void setTitleBarBg(Drawable background) {
        titleBar.setTitleBarBg(background);
    }

    public void setTitleBarBg(int background) {
        titleBar.setTitleBarBg(background);
    }

    public void setTitleBarColor(int color) {
        titleBar.setTitleBarColor(color);
    }

    public void setRightBtnText(String msg) {
        titleBar.setRightBtnText(msg);
    }

    public void setTitleStyle(int resId, int color) {
        titleBar.setTitleStyle(resId, color);
    }

    public void showRightBtn() {
        titleBar.showRightBtn();
    }

    public void hideRightBtn() {
        titleBar.hideRightBtn();
    }

    protected void hideSoftInput(View v) {
        InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window that v is attached to.
        imManager.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
    }

    protected void showSoftInput(View v) {
        InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imManager.showSoftInput(v, 0);
    }

    /**
     * 设置返回键
     */
    private class BackClickListener extends RepeatClickListener {
        @Override
        public void avertRepeatOnClick(View v) {
            // Only a click on the title bar's left view counts. A registered GoBackListener takes
            // the place of finish().
            if (v.getId() == titleBar.getLeftId()) {
                if (mGoBackListener != null) {
                    mGoBackListener.goBack();
                } else {
                    finish();
                }
            }
        }
    }

    public int getLeftId() {
        return titleBar.getLeftId();
    }

    public int getCenterId() {
        return titleBar.getCenterId();
    }

    public int getRightId() {
        return titleBar.getRightId();
    }

    public View getTitleBar() {
        return titleBar;
    }

    public void hideRightIndicateText() {
        titleBar.hideRightIndicateText();
    }

    public void showRightIndicateText() {
        titleBar.showRightIndicateText();
    }

    public void setIndicateText(int resId) {
        titleBar.setIndicateText(resId);
    }

    public ActivityStack.ActivityInfo getStackActivityInfo() {
        // If this runs before onCreate builds actInfo, the object returned here is replaced in
        // onCreate; only that later object is put on the stack.
        if (actInfo == null) {
            initActivityInfo();
        }
        return actInfo;
    }

    /**
     * 将子Activity的UI放到BaseActivity的父容器中
     */
    private void initContentView() {
        // Both views come from the base layout; the subclass layout from setView() is attached as
        // a child of mainContainer.
        titleBar = (TitleBar) findViewById(ResourceIds.IdRes.activity_base_titlebar);
        mainContainer = (FrameLayout) findViewById(ResourceIds.IdRes.activity_base_content);

        try {
            // An InflateException is logged and rethrown, so onCreate stops here.
            LayoutInflater.from(this).inflate(setView(), mainContainer);
        } catch (InflateException e) {
            Log.e(TAG, "inflate layout failed", e);
            throw e;
        }
    }

    /**
     * 初始化Activity信息。
     */
    private void initActivityInfo() {
        // Takes the tag and the lower-animation flag as they are now; later changes do not reach
        // this ActivityInfo.
        actInfo = new ActivityStack.ActivityInfo(this, tag);
        actInfo.setNeedLowerAnimation(isNeedLowerActivityAniamtion);
    }

    /**
     * 把当前Activity 添加进stack。
     */
    private void addActivity() {
        ActivityStack.getInstance().add(actInfo);
    }

    /**
     * 从stack中移除当前Activity。
     */
    private void removeActivity() {
        ActivityStack.getInstance().remove(actInfo);
    }

    protected void preCreate() {

    }

    public void showToastError(int resourceId) {
        // The CWToast helpers differ only in the number passed to setToastType. Each shows a long
        // toast built with this activity as context.
        CWToast.makeText(this, resourceId, Toast.LENGTH_LONG, true)
                .setToastType(0).show();
    }

    // 吐司显示
    public void toastInCenter(String text) {
        // Short toast centered on screen, using the activity as context; showToastCenter below is
        // the same but uses the application context.
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // 吐司显示
    public void showToastCenter(String text) {
        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showToastError(String errorInfo) {
        Toast toast = Toast.makeText(getApplicationContext(), errorInfo, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showToastError(int errorCode, Object errorInfo) {
        // Error codes 17 and 27 never show a toast.
        if (errorCode == 17 || errorCode == 27) {
            return;
        }
        // String.valueOf turns a null errorInfo into the text "null" rather than throwing.
        CWToast.makeText(this, String.valueOf(errorInfo), Toast.LENGTH_LONG, true)
                .setToastType(0).show();
    }

    public void showToastSuccess(int resourceId) {
        CWToast.makeText(this, resourceId, Toast.LENGTH_LONG, true)
                .setToastType(2).show();
    }

    public void showToastSuccess(String msg) {
        CWToast.makeText(this, msg, Toast.LENGTH_LONG, true)
                .setToastType(2).show();
    }

    public void showToastAlert(int resourceId) {
        CWToast.makeText(this, resourceId, Toast.LENGTH_LONG, true)
                .setToastType(1).show();
    }

    public void showToastAlert(String warnInfo) {
        CWToast.makeText(this, warnInfo, Toast.LENGTH_LONG, true)
                .setToastType(1).show();
    }

    @Override
    public void startActivity(Intent intent) {
        // All four start overrides go through checkSource. A refused start is dropped without
        // notice, except in startActivityIfNeeded, which returns false.
        if (checkSource(intent)) {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (checkSource(intent)) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        if (checkSource(intent)) {
            super.startActivityFromChild(child, intent, requestCode);
        }
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        if (checkSource(intent)) {
            return super.startActivityIfNeeded(intent, requestCode);
        } else {
            return false;
        }
    }

    private boolean checkSource(Intent intent) {
        if (valideSource) {
            // Example: with checking on, an intent that lacks INTENT_FLAG_SOURCE or sets it to
            // false is logged and refused. After setValideSource(false) every intent is allowed.
            boolean isValide = intent.getBooleanExtra("INTENT_FLAG_SOURCE", false);
            if (!isValide) {
                Log.e("debug", "activity启动来源不正确，请使用ActivityJumpManager");
            }
            return isValide;
        } else {
            return true;
        }
    }

    /**
     * 检查软件是更新
     */
    private void checkUpdate() {
        new ApkUpdater(this, UpgradeUrls.getUpgradeUrl(), new ApkUpdater.UpdateCallback() {

            @Override
            public void onStateChanged(Object... result) {
                // Needs at least two values; concatenating with "" turns result[1] into a String,
                // so both the Integer -2 and the String "-2" match.
                if (result.length > 1 && ("" + result[1]).equals("-2")) {
                    CWToast.makeText(BaseActivity.this, ResourceIds.StringRes.download_apk_failed, Toast.LENGTH_LONG, true)
                            .setToastType(0).show();
                }
            }

            @Override
            public void onDismiss() {

            }
        }).checkUpdate(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finish handler that consumes the touch stops normal dispatch. Any exception thrown
        // while dispatching is swallowed, and the event reports as not handled.
        boolean result = false;
        try {
            if (finishHandler != null && finishHandler.handleTouch(ev)) {
                return true;
            }
            result = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        }
        return result;
    }

    protected void observerTitleBar() {
        getTitleBar().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The height is read at the first global layout after registration, and the
                // listener then removes itself, so observeredTitleBar runs once per
                // observerTitleBar call.
                int titleBarHeight = getTitleBar().getMeasuredHeight();
                getTitleBar().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                observeredTitleBar(titleBarHeight);
            }
        });
    }

    protected void observeredTitleBar(int height) {

    }

    @Override
    public void finish() {
        Log.i("BaseActivity", "finish()");
        super.finish();
    }

    public void finishActivity() {
        Log.i("BaseActivity", "finishActivity()");
        // Calls Activity.finish directly, so a subclass override of finish() is skipped on this
        // path.
        super.finish();
    }

    /**
     * 重置层容器位置。
     */
    public void scrollToBack() {
        // Expects the first child of the content frame to be a RootViewGroup. Only a nonzero
        // horizontal scroll is reset.
        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        RootViewGroup child = (RootViewGroup) rootView.getChildAt(0);
        if (child.getScrollX() != 0) {
            child.scrollTo(0, 0);
        }
    }

    private void clearViewPressed(ViewGroup group) {
    }

    protected void setNeedLowerActivityAnimation(boolean isNeedLowerActivityAniamtion) {
        this.isNeedLowerActivityAniamtion = isNeedLowerActivityAniamtion;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void activityAnimationFinish() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void activityAnimationComplete() {

    }

    public void activityAnimationFirstOpen() {

    }

    @Override
    public void activityAnimationReBack() {
        clearViewPressed(mainContainer);
    }

    /**
     * 设置移动时，动画效果控制器
     *
     * @param checker
     */
    public void setActivityCanMoveHandler(SwipeFinishHandler.MoveChecker checker) {
        if (finishHandler != null) {
            finishHandler.setMoveChecker(checker);
        }

    }

    public void setTouchAbleOnlyLeft() {
        if (finishHandler != null) {
            // Converts 20dp to pixels for the touchable width.
            finishHandler.setTouchAbleWidth(DeviceUtils.dip2px(20.0F));
        }

    }

    public void setLowerRootView(Activity act) {
        if (finishHandler != null) {
            if (act != null) {
                // The other activity's content frame has to start with a RootViewGroup. A missing
                // child or a null activity leaves the handler unchanged.
                ViewGroup rootView = (ViewGroup) act.findViewById(android.R.id.content);
                RootViewGroup child = (RootViewGroup) rootView.getChildAt(0);
                if (child != null) {
                    finishHandler.setRootView(child);
                }
            }
        }
    }

    public void showCricleProgress() {
        try {
            // An OutOfMemoryError while showing the dialog is swallowed only in this variant with
            // no message.
            showCricleProgress(null);
        } catch (OutOfMemoryError outOfMne) {
        }
    }

    public void showCricleProgress(String message) {
        // The dialog is created once and reused. The back key can cancel it, but a touch outside
        // cannot.
        if (progressBar == null) {
            progressBar = new CWProgressBar(this);
            progressBar.setCanceledOnTouchOutside(false);
            progressBar.setCancelable(true);
        }
        // Nothing is shown while the activity is finishing. A null or empty message keeps the
        // previous text, so show("A") followed by show(null) still shows "A".
        if (!isFinishing()) {
            if (!TextUtils.isEmpty(message)) {
                progressBar.setMessage(message);
            }
            if (!progressBar.isShowing()) {
                progressBar.show();
            }
        }

        // The dismiss listener is attached even when the dialog was not shown because the activity
        // is finishing.
        if (mOnDismissListener != null) {
            progressBar.setOnDismissListener(mOnDismissListener);
        }
    }

    public void setCricleProgressOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public void showCricleProgress(int resId) {
        showCricleProgress(getString(resId));
    }

    public void hideCricleProgress() {
        // Dismissal is skipped while finishing, so a dialog still showing at that point is left
        // open until onDestroy.
        if (progressBar != null && !isFinishing() && progressBar.isShowing()) {
            progressBar.dismiss();
        }
    }

    public void setOnCenterTitleClickListener(RepeatClickListener listener) {
        titleBar.setOnCenterTitleClickListener(listener);
    }

}
