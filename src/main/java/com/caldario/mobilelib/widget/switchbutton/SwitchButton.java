/*
 * Draws a pill-shaped on/off switch in place of CompoundButton's default button and background.
 * Clicks toggle the checked state through CompoundButton, and each draw picks the track colour and
 * the thumb's side from that state.
 */
package com.caldario.mobilelib.widget.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮: 点击切换选中状态; 选中时绿色轨道、滑块在右, 未选中时灰色轨道、滑块在左。
 */
public class SwitchButton extends CompoundButton {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        thumbPaint.setColor(Color.WHITE);
        setClickable(true);
        setButtonDrawable(null);
        setBackgroundDrawable(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The size is 52 x 30 dp when the parent leaves it open; an exact spec wins, and an
        // at-most spec caps it.
        int w = resolveSize((int) (52 * density), widthMeasureSpec);
        int h = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Using half the height as the corner radius makes the track's ends full semicircles.
        float r = h / 2f;
        trackPaint.setColor(isChecked() ? 0xFF2DB36B : 0xFFCCCCCC);
        if (!isEnabled()) {
            // setColor above resets the alpha on every draw, so a switch that is enabled again
            // draws opaque.
            trackPaint.setAlpha(128);
        }
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, trackPaint);
        // For a switch 60 px high, the corner radius and the thumb's centre offset are 30 px, the
        // inset is 6 px and the thumb radius is 24 px.
        float inset = h * 0.1f;
        float cx = isChecked() ? w - r : r;
        canvas.drawCircle(cx, r, r - inset, thumbPaint);
    }
}
