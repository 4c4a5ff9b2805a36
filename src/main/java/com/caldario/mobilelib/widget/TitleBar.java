/*
 * Title bar built entirely in code at construction. A left group holds the back label and a
 * spinner, a centred group holds a spinner and the title, a right group holds a spinner, count
 * badge, image button and text button, and a divider line runs along the bottom. Everything except
 * the back label and title starts hidden, and the public methods mostly set text and toggle
 * visibility. Clicking the title opens or closes a RelationMenu2 when setMenuTitle has built one,
 * and otherwise calls the centre listener. The right text button shows only after it has been
 * given text or a background.
 */
package com.caldario.mobilelib.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldario.mobilelib.listener.RepeatClickListener;

/**
 * 页面标题栏: 左侧返回键(文字/图标)与进度圈, 中间标题与进度圈(可作下拉菜单), 右侧文字按钮、图片按钮、
 * 提示角标与进度圈, 底部分隔线。
 */
public class TitleBar extends RelativeLayout {

    private static final int DEFAULT_BG = 0xFF2DB36B;

    private TextView backView;
    private ProgressBar leftProgress;
    private LinearLayout centerLayout;
    private TextView titleView;
    private ProgressBar middleProgress;
    private TextView rightBtn;
    private ImageView imgRightBtn;
    private TextView indicateText;
    private ProgressBar rightProgress;
    private View divider;

    /**
     * Becomes true once text or a background has been set on the right button and is never reset.
     * It gates showRightBtn and the text swap in showRightProgressBar.
     */
    private boolean rightBtnHasContent;
    /**
     * When not null the title acts as a dropdown, and centerListener is ignored.
     */
    private RelationMenu2 menu;
    private RelationMenu2.OnMenuClickListener menuListener;
    private View.OnClickListener centerListener;

    public TitleBar(Context context) {
        super(context);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Converts dp to pixels, rounding to nearest. At density 2.75, dp(10) = 27.5 + 0.5 → 28.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void init(Context context) {
        setBackgroundColor(DEFAULT_BG);
        setMinimumHeight(dp(48));
        int pad = dp(10);

        // 左
        LinearLayout left = new LinearLayout(context);
        left.setOrientation(LinearLayout.HORIZONTAL);
        left.setGravity(Gravity.CENTER_VERTICAL);
        backView = newText(context, 16);
        // Generated ids let callers look up these views through getLeftId, getCenterId and
        // getRightId.
        backView.setId(View.generateViewId());
        backView.setPadding(pad, 0, pad, 0);
        backView.setGravity(Gravity.CENTER_VERTICAL);
        backView.setCompoundDrawablePadding(dp(4));
        left.addView(backView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        leftProgress = newProgress(context);
        left.addView(leftProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        LayoutParams leftParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48));
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(left, leftParams);

        // 中
        centerLayout = new LinearLayout(context);
        centerLayout.setOrientation(LinearLayout.HORIZONTAL);
        centerLayout.setGravity(Gravity.CENTER);
        // The spinner goes before the title, and its right margin separates it from the text.
        middleProgress = newProgress(context);
        LinearLayout.LayoutParams mpParams = new LinearLayout.LayoutParams(dp(20), dp(20));
        mpParams.rightMargin = dp(6);
        centerLayout.addView(middleProgress, mpParams);
        titleView = newText(context, 18);
        titleView.setId(View.generateViewId());
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // At most 200 dp wide with an end ellipsis, so a long title stays one line and does not
        // grow over the side groups.
        titleView.setMaxWidth(dp(200));
        centerLayout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutParams centerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48));
        // Centred in the whole bar, independent of the widths of the left and right groups.
        centerParams.addRule(CENTER_IN_PARENT);
        addView(centerLayout, centerParams);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menu != null) {
                    if (menu.isShowing()) {
                        menu.dismiss();
                    } else {
                        // Anchored to the whole bar, so the menu drops below it rather than below
                        // the title text.
                        menu.showAsDropDown(TitleBar.this);
                    }
                } else if (centerListener != null) {
                    centerListener.onClick(v);
                }
            }
        });

        // 右
        LinearLayout right = new LinearLayout(context);
        right.setOrientation(LinearLayout.HORIZONTAL);
        right.setGravity(Gravity.CENTER_VERTICAL);
        rightProgress = newProgress(context);
        right.addView(rightProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        indicateText = newText(context, 10);
        indicateText.setBackgroundColor(Color.RED);
        indicateText.setPadding(dp(3), 0, dp(3), 0);
        indicateText.setVisibility(GONE);
        right.addView(indicateText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        imgRightBtn = new ImageView(context);
        imgRightBtn.setPadding(pad, 0, pad, 0);
        imgRightBtn.setVisibility(GONE);
        right.addView(imgRightBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rightBtn = newText(context, 16);
        rightBtn.setId(View.generateViewId());
        rightBtn.setGravity(Gravity.CENTER);
        rightBtn.setPadding(pad, 0, pad, 0);
        rightBtn.setVisibility(GONE);
        right.addView(rightBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutParams rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48));
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(right, rightParams);

        // 分隔线
        divider = new View(context);
        divider.setBackgroundColor(0x33000000);
        LayoutParams dividerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        dividerParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(divider, dividerParams);
    }

    private TextView newText(Context context, int sp) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return tv;
    }

    private ProgressBar newProgress(Context context) {
        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        bar.setVisibility(GONE);
        return bar;
    }

    /**
     * 资源 id 取颜色, 其余值直接当作颜色
     */
    private int resolveColor(int color) {
        int pkg = color >>> 24;
        if (pkg == 0x7f || pkg == 0x01) {
            try {
                return getResources().getColor(color);
            } catch (Resources.NotFoundException e) {
                return color;
            }
        }
        return color;
    }

    // ---------- 返回键 ----------

    public void setBackListener(RepeatClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void setBackText(int resId) {
        setBackText(getResources().getString(resId));
    }

    public void setBackText(String text) {
        backView.setText(text);
        // Setting the text also makes the back label visible and clickable again.
        showBackBar();
    }

    public void setBackImg(int resId) {
        backView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setBackTextStyle(int drawable, int paddingLeft) {
        backView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        // Only the left padding changes; the other three are carried over from the current values.
        backView.setPadding(paddingLeft, backView.getPaddingTop(), backView.getPaddingRight(),
                backView.getPaddingBottom());
    }

    public void hideBackBar() {
        // INVISIBLE keeps the label's space, so the left group keeps its width, and disabling it
        // stops clicks.
        backView.setVisibility(INVISIBLE);
        backView.setEnabled(false);
    }

    public void showBackBar() {
        backView.setVisibility(VISIBLE);
        backView.setEnabled(true);
    }

    public int getLeftId() {
        return backView.getId();
    }

    public void showLeftProgressBar(String text) {
        // Null keeps the current back text and only shows the spinner.
        if (text != null) {
            backView.setText(text);
        }
        leftProgress.setVisibility(VISIBLE);
    }

    public void hideLeftProgressBar() {
        leftProgress.setVisibility(GONE);
    }

    // ---------- 标题 ----------

    public void setTitle(int resId) {
        setTitle(getResources().getString(resId));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getTitle() {
        // Returns an empty string instead of null when the title has no text.
        return titleView.getText() == null ? "" : titleView.getText().toString();
    }

    public int getCenterId() {
        return titleView.getId();
    }

    public void setTitleStyle(int textAppearance, int color) {
        titleView.setTextAppearance(getContext(), textAppearance);
        // The color is set after the appearance so it overrides any color the appearance sets.
        titleView.setTextColor(resolveColor(color));
    }

    /**
     * Shares centerListener with setOnCenterTitleClickListener, so the later call wins. It is used
     * only while no menu is set.
     */
    public void setMiddleTextListener(RepeatClickListener listener) {
        centerListener = listener;
    }

    public void setOnCenterTitleClickListener(RepeatClickListener listener) {
        centerListener = listener;
    }

    /**
     * 标题作为下拉菜单, titles 为菜单项
     */
    public void setMenuTitle(String[] titles) {
        // Null or empty clears the menu, and title clicks go back to centerListener.
        if (titles == null || titles.length == 0) {
            menu = null;
            return;
        }
        // Each call builds a new menu and drops the previous one.
        menu = new RelationMenu2(getContext());
        menu.setTitles(titles);
        menu.setOnMenuClickListener(new RelationMenu2.OnMenuClickListener() {
            @Override
            public void onMenuClick(int position, String title) {
                // The chosen item's text becomes the title before menuListener is told, so the
                // listener sees the updated bar.
                setDynamicTitle(title);
                if (menuListener != null) {
                    menuListener.onMenuClick(position, title);
                }
            }
        });
    }

    /**
     * Read when an item is clicked, so it can be set before or after setMenuTitle.
     */
    public void setMenuListener(RelationMenu2.OnMenuClickListener listener) {
        menuListener = listener;
    }

    /**
     * 随菜单选择变化的标题
     */
    public void setDynamicTitle(String title) {
        titleView.setText(title);
    }

    public void showMiddleProgressBar(String text) {
        // Null keeps the current title and only shows the spinner.
        if (text != null) {
            titleView.setText(text);
        }
        middleProgress.setVisibility(VISIBLE);
    }

    public boolean isMiddleProgressBarShowing() {
        return middleProgress.getVisibility() == VISIBLE;
    }

    public void hideMiddleProgressBar() {
        middleProgress.setVisibility(GONE);
    }

    // ---------- 右侧 ----------

    public int getRightId() {
        return rightBtn.getId();
    }

    public void setRightBtnText(int resId) {
        setRightBtnText(getResources().getString(resId));
    }

    public void setRightBtnText(String text) {
        rightBtn.setText(text);
        // Marking content first lets showRightBtn reveal the button.
        rightBtnHasContent = true;
        showRightBtn();
    }

    public void setRightBtnTextAndColor(String text, int color) {
        // The color is applied before the text; color can be a color value or a color resource id,
        // see resolveColor.
        rightBtn.setTextColor(resolveColor(color));
        setRightBtnText(text);
    }

    public void setRightBtnEnable(boolean enable) {
        rightBtn.setEnabled(enable);
        // A disabled button is drawn at half opacity.
        rightBtn.setAlpha(enable ? 1f : 0.5f);
    }

    public void setRightBtnListener(RepeatClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }

    public void setRightBtnBG(Drawable drawable) {
        rightBtn.setBackgroundDrawable(drawable);
        rightBtnHasContent = true;
        showRightBtn();
    }

    public void setRightBtnBG(int resId) {
        rightBtn.setBackgroundResource(resId);
        rightBtnHasContent = true;
        showRightBtn();
    }

    /**
     * 显示右侧按钮(设置过文字或背景时)
     */
    public void showRightBtn() {
        // Before any text or background has been set this does nothing, so an empty button never
        // appears.
        if (rightBtnHasContent) {
            rightBtn.setVisibility(VISIBLE);
        }
    }

    public void hideRightBtn() {
        // Leaves rightBtnHasContent set, so showRightBtn can bring the button back with its old
        // content.
        rightBtn.setVisibility(GONE);
    }

    public void setImgRightBtn(int resId) {
        imgRightBtn.setImageResource(resId);
        // Unlike the text button, the image button is shown as soon as it gets an image.
        imgRightBtn.setVisibility(VISIBLE);
    }

    public void setImgRightBtnListener(RepeatClickListener listener) {
        imgRightBtn.setOnClickListener(listener);
    }

    public void showRightProgressBar(String text) {
        // The text is replaced only on a button that already has content, so the spinner can
        // appear without revealing an empty button.
        if (text != null && rightBtnHasContent) {
            rightBtn.setText(text);
        }
        rightProgress.setVisibility(VISIBLE);
    }

    public void hideRightProgressBar() {
        rightProgress.setVisibility(GONE);
    }

    public void setIndicateText(int resId) {
        // resId is a string resource; the badge stays hidden until showRightIndicateText.
        indicateText.setText(resId);
    }

    public void showRightIndicateText() {
        indicateText.setVisibility(VISIBLE);
    }

    public void hideRightIndicateText() {
        indicateText.setVisibility(GONE);
    }

    // ---------- 背景 ----------

    public void setTitleBarBg(Drawable background) {
        setBackgroundDrawable(background);
    }

    public void setTitleBarBg(int resId) {
        setBackgroundResource(resId);
    }

    public void setTitleBarColor(int color) {
        // Accepts either a color value or a color resource id, see resolveColor.
        setBackgroundColor(resolveColor(color));
    }

    public void hideDivider() {
        divider.setVisibility(GONE);
    }
}
