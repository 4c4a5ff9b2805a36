/*
 * Draws a separator strip after each visible RecyclerView item and reserves room for it, in
 * vertical or horizontal lists. The constructor fixes the orientation and loads the theme's list
 * divider drawable. The four-argument constructor also sets the strip thickness and a solid-colour
 * paint. getItemOffsets pads each child by that thickness. onDraw uses the same orientation field
 * to call drawVertical or drawHorizontal, which paint the drawable, the colour, or both into one
 * rectangle.
 */
package com.caldario.epaper.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 自定义分隔线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Single-entry attribute list, so obtainStyledAttributes returns the theme's listDivider at
     * index 0, which the constructor reads.
     */
    private static final int[] DIVIDER_ATTRS = new int[]{
            android.R.attr.listDivider
    };

    /**
     * Theme drawable; it is null when the theme has no listDivider, and the draw loops then skip
     * it.
     */
    private Drawable divider;
    /**
     * Only the four-argument constructor creates this, so after the two-argument one it stays null
     * and draws nothing.
     */
    private Paint paint;
    private int dividerHeight = 2;

    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        // Any other value is rejected, because getItemOffsets and onDraw treat every non-vertical
        // value as horizontal.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;
        final TypedArray typedArray = context.obtainStyledAttributes(DIVIDER_ATTRS);
        divider = typedArray.getDrawable(0);
        typedArray.recycle();
    }

    /**
     * @param itemDecorationHeight itemDecoration 的高度
     * @param color                divider 的颜色
     */
    public DividerItemDecoration(Context context,int orientation, int itemDecorationHeight, @ColorInt int color) {
        // The base constructor runs first, so the orientation is checked and the theme drawable
        // loaded before the thickness and paint are set; both the drawable and the colour may then
        // be drawn.
        this(context,orientation);
        this.dividerHeight = itemDecorationHeight;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every child reserves dividerHeight pixels below it in a vertical list, to its right in a
        // horizontal one. The default is 2 unless the four-argument constructor overrides it.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Each strip spans the parent's width inside its left and right padding and starts below the
     * child's bottom margin. For a child with bottom 100, bottomMargin 8 and thickness 2, the
     * rectangle runs from 108 to 110.
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int bottom = child.getBottom();
            final int top = bottom + params.bottomMargin;
            final int bottomDecorator = top + dividerHeight;

            if (divider != null) {
                divider.setBounds(left, top, right, bottomDecorator);
                divider.draw(c);
            }
            if (paint != null) {
                // This is drawn after the drawable, so where both exist the solid colour covers
                // it.
                c.drawRect(left, top, right, bottomDecorator, paint);
            }
        }
    }

    /**
     * Mirrors drawVertical: strips span the parent's height inside the top and bottom padding and
     * start past the child's rightMargin.
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int right = child.getRight();
            final int left = right + params.rightMargin;
            final int rightDecorator = left + dividerHeight;

            if (divider != null) {
                divider.setBounds(left, top, rightDecorator, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, rightDecorator, bottom, paint);
            }
        }
    }

}
