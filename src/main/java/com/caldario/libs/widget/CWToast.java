/*
 * Wraps an Android Toast so callers get either the plain system toast or a styled one with a
 * colored rounded background, an icon and white text. Each factory method creates the underlying
 * Toast at once with the given text and duration. For styled instances the custom view is built
 * only in show(), so setToastType can be called any time before show. centerSquareError is the one
 * factory that presets type 0 and centers the toast on screen.
 */
package com.caldario.libs.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 应用的提示条。makeText(..., true) 得到带图标和底色的样式提示, 由 setToastType 选择:
 * 0 错误 (红), 1 警告 (橙), 2 成功 (绿); 其它 makeXxx 为普通的系统提示。
 */
public class CWToast {

    /**
     * Background colors are indexed by toast type and must stay in line with TYPE_ICONS. buildView
     * maps any type outside 0 to length-1 to index 1.
     */
    private static final int[] TYPE_COLORS = {0xE6D9534F, 0xE6F0AD4E, 0xE65CB85C};

    /**
     * Icon text drawn before the message, one entry per type, in the same order as TYPE_COLORS.
     */
    private static final String[] TYPE_ICONS = {"\u2716", "!", "\u2714"};

    private final Context context;

    private final Toast toast;

    private final CharSequence text;

    private final boolean styled;

    /**
     * Defaults to 1, so a styled toast whose type is never set shows the warning look.
     */
    private int toastType = 1;

    private CWToast(Context context, CharSequence text, int duration, boolean styled) {
        this.context = context;
        this.text = text;
        this.styled = styled;
        // The system toast is created here, so its text and duration are fixed at construction.
        // Styled toasts later only swap in a new view.
        this.toast = Toast.makeText(context, text, duration);
    }

    public static CWToast makeText(Context context, int resId, int duration) {
        // The resource string is resolved right away with the given context.
        return makeText(context, context.getString(resId), duration, false);
    }

    public static CWToast makeText(Context context, int resId, int duration, boolean styled) {
        return makeText(context, context.getString(resId), duration, styled);
    }

    public static CWToast makeText(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration, false);
    }

    public static CWToast makeText(Context context, CharSequence text, int duration, boolean styled) {
        return new CWToast(context, text, duration, styled);
    }

    public static CWToast makeSimpleText(Context context, String text, int duration) {
        return new CWToast(context, text, duration, false);
    }

    public static CWToast makeToast(Context context, String text, int duration) {
        return new CWToast(context, text, duration, false);
    }

    /**
     * 屏幕中央的错误提示。
     */
    public static CWToast centerSquareError(Context context, int resId) {
        // Built as styled with a short duration. The type is set directly, and gravity CENTER with
        // zero offsets replaces the default toast position.
        CWToast cwToast = new CWToast(context, context.getString(resId), Toast.LENGTH_SHORT, true);
        cwToast.toastType = 0;
        cwToast.toast.setGravity(Gravity.CENTER, 0, 0);
        return cwToast;
    }

    /**
     * @param type 0 错误, 1 警告, 2 成功
     */
    public CWToast setToastType(int type) {
        this.toastType = type;
        return this;
    }

    public void show() {
        if (styled) {
            // The view is rebuilt on each show, so it reflects the type and text at that moment.
            // Plain toasts keep the system layout.
            toast.setView(buildView());
        }
        toast.show();
    }

    private LinearLayout buildView() {
        float density = context.getResources().getDisplayMetrics().density;
        // Out-of-range types fall back to 1. For example, setToastType(5) gives TYPE_COLORS[1] and
        // the "!" icon instead of throwing ArrayIndexOutOfBoundsException.
        int type = toastType >= 0 && toastType < TYPE_COLORS.length ? toastType : 1;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Sizes are given in dp and converted to pixels. At a density of 2.0 this gives 32 px side
        // padding, 20 px top and bottom padding, and a 16 px corner radius.
        int padH = (int) (16 * density);
        int padV = (int) (10 * density);
        layout.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(TYPE_COLORS[type]);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        TextView icon = new TextView(context);
        icon.setText(TYPE_ICONS[type]);
        icon.setTextColor(Color.WHITE);
        // setTextSize with a bare number uses sp units, so the icon and message follow the user's
        // font scale.
        icon.setTextSize(18);
        icon.setPadding(0, 0, (int) (8 * density), 0);
        layout.addView(icon);

        TextView message = new TextView(context);
        message.setText(text);
        message.setTextColor(Color.WHITE);
        message.setTextSize(15);
        layout.addView(message);
        return layout;
    }
}
