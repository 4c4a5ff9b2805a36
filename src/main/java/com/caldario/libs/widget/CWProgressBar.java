/*
 * A waiting dialog built in code: a rounded, translucent dark panel holding an indeterminate
 * spinner above an optional white caption. The caption can be set before or after the dialog is
 * shown. setMessage stores the text, updateMessage applies it only once onCreate has built the
 * TextView, and onCreate applies the stored text itself.
 */
package com.caldario.libs.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 转圈的等待对话框, 可带一行说明文字。
 */
public class CWProgressBar extends Dialog {

    private TextView messageView;

    /**
     * Kept apart from the view because setMessage may run before onCreate, while messageView is
     * still null.
     */
    private CharSequence message;

    public CWProgressBar(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = getContext().getResources().getDisplayMetrics().density;

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Sizes are given in dp and multiplied by the screen density; at density 2.0 this padding
        // is 40 pixels.
        int pad = (int) (20 * density);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        // An alpha of 0xCC is about 80 percent opaque black.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        ProgressBar progress = new ProgressBar(getContext());
        progress.setIndeterminate(true);
        layout.addView(progress);

        messageView = new TextView(getContext());
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, (int) (10 * density), 0, 0);
        layout.addView(messageView);
        updateMessage();

        setContentView(layout);
        if (getWindow() != null) {
            // Clears the window's own background, so only the rounded panel shows and its corners
            // are not boxed in.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        updateMessage();
    }

    private void updateMessage() {
        if (messageView != null) {
            messageView.setText(message);
            // A null or empty caption is set to GONE, so it takes no space and the spinner stays
            // centred on its own.
            messageView.setVisibility(message == null || message.length() == 0 ? TextView.GONE : TextView.VISIBLE);
        }
    }
}
