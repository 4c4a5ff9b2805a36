/*
 * A dialog built in code as a vertical stack: a title bar with icon and title, then a message, a
 * custom content area and a button bar. Each part stays hidden until a setter fills it, so an
 * unset part takes no space. The message and button setters return this for chaining, while
 * setTitle and setContentView keep Dialog's void signatures. setContentView is overridden to fill
 * the content area, so the constructor installs the layout through super.setContentView. A button
 * click runs its listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, then dismisses
 * if asked to.
 */
package com.caldario.mobilelib.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 应用的提示对话框: 图标与标题、消息、自定义内容区和最多两个按钮(取消在左, 确定在右)。
 * 点击按钮先回调监听, 再(默认)关闭对话框。
 */
public class AlertDialogBuilder extends Dialog {

    private final LinearLayout titleBar;

    private final ImageView iconView;

    private final TextView titleView;

    private final TextView messageView;

    private final FrameLayout contentContainer;

    private final LinearLayout buttonBar;

    private final Button negativeButton;

    private final Button positiveButton;

    public AlertDialogBuilder(Context context) {
        this(context, true, true);
    }

    /**
     * @param cancelable             返回键能否关闭
     * @param canceledOnTouchOutside 点击外部能否关闭
     */
    public AlertDialogBuilder(Context context, boolean cancelable, boolean canceledOnTouchOutside) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);

        // 16 dp padding, used around the title bar and the message.
        int pad = dp(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Keeps the dialog at least 280 dp wide, even with short text.
        root.setMinimumWidth(dp(context, 280));

        titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setPadding(pad, pad, pad, 0);
        // The title bar stays hidden until setTitle or setIcon shows it.
        titleBar.setVisibility(View.GONE);
        iconView = new ImageView(context);
        iconView.setVisibility(View.GONE);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(context, 32), dp(context, 32));
        iconParams.rightMargin = dp(context, 8);
        titleBar.addView(iconView, iconParams);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        // Zero width with weight 1 lets the title take all the row space to the right of the icon.
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setPadding(pad, pad, pad, pad);
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(View.GONE);
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        contentContainer = new FrameLayout(context);
        contentContainer.setVisibility(View.GONE);
        root.addView(contentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setVisibility(View.GONE);
        negativeButton = new Button(context);
        negativeButton.setVisibility(View.GONE);
        positiveButton = new Button(context);
        positiveButton.setVisibility(View.GONE);
        // Equal weights split the bar in half when both buttons show. A single visible button
        // fills it, because GONE views take no space.
        buttonBar.addView(negativeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttonBar.addView(positiveButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // This must call super: the overridden setContentView would try to put root inside its own
        // child, contentContainer.
        super.setContentView(root);
    }

    private static int dp(Context context, int value) {
        // Adding 0.5 rounds to the nearest pixel: 8 dp at density 1.33 is 10.64, which becomes 11
        // instead of 10.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The window was created with FEATURE_NO_TITLE, so the title appears in this bar rather
        // than in the Dialog's own title area.
        titleView.setText(title);
        titleBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * 标题与消息的文字颜色
     */
    public void setTextColor(int color) {
        // This also recolors the message, which setMessage(message, textSize, color) can override
        // later.
        titleView.setTextColor(color);
        messageView.setTextColor(color);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialogBuilder setMessage(int messageId) {
        return setMessage(getContext().getText(messageId));
    }

    /**
     * @param textSize 文字大小(sp)
     * @param color    文字颜色
     */
    public AlertDialogBuilder setMessage(CharSequence message, int textSize, int color) {
        // Size and color persist for later setMessage calls, because those calls set only the
        // text.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        messageView.setTextColor(color);
        return setMessage(message);
    }

    public AlertDialogBuilder setMessageResource(int messageId) {
        return setMessage(messageId);
    }

    /**
     * 自定义内容, 显示在消息下方
     */
    @Override
    public void setContentView(View view) {
        contentContainer.removeAllViews();
        // Any earlier custom content is removed, leaving a single child. A view that still has a
        // parent cannot be added elsewhere, so it is detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        contentContainer.addView(view);
        contentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating against contentContainer without attaching gives the layout root FrameLayout
        // parameters; the View overload then adds it.
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, contentContainer, false));
    }

    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setPositiveButton(text, listener, true);
    }

    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getText(textId), listener);
    }

    /**
     * @param dismiss 点击后是否关闭对话框
     */
    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener,
            boolean dismiss) {
        bindButton(positiveButton, text, listener, dismiss, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    /**
     * @param background 按钮背景
     */
    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener,
            boolean dismiss, Drawable background) {
        setPositiveButton(text, listener, dismiss);
        // A null background keeps the button's current one.
        if (background != null) {
            positiveButton.setBackgroundDrawable(background);
        }
        return this;
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // The negative button always dismisses after its listener runs.
        bindButton(negativeButton, text, listener, true, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getText(textId), listener);
    }

    /**
     * 只有一个按钮
     */
    public AlertDialogBuilder setSingleButton(CharSequence text, DialogInterface.OnClickListener listener,
            boolean dismiss, Drawable background) {
        // This only hides the negative button; a later setNegativeButton shows it again.
        negativeButton.setVisibility(View.GONE);
        return setPositiveButton(text, listener, dismiss, background);
    }

    /**
     * 只有一个确认按钮
     */
    public AlertDialogBuilder setConfirmButton(CharSequence text, DialogInterface.OnClickListener listener,
            boolean dismiss, Drawable background) {
        return setSingleButton(text, listener, dismiss, background);
    }

    public AlertDialogBuilder setConfirmButton(int textId, DialogInterface.OnClickListener listener,
            boolean dismiss) {
        return setSingleButton(getContext().getText(textId), listener, dismiss, null);
    }

    private void bindButton(Button button, CharSequence text, final DialogInterface.OnClickListener listener,
            final boolean dismiss, final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        buttonBar.setVisibility(View.VISIBLE);
        // Each call replaces the previous click handler. The isShowing check skips dismiss when
        // the listener has already closed the dialog, and with a null listener the dialog still
        // dismisses when asked to.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(AlertDialogBuilder.this, which);
                }
                if (dismiss && isShowing()) {
                    dismiss();
                }
            }
        });
    }
}
