/*
 * Shows a three-step countdown as circular art drawn on the canvas with one bitmap per step on
 * top. The constructor decodes the three frames and starts countDown, which reschedules itself
 * once a second on a Handler and moves currentIndex and arcAngle forward. onDraw reads those
 * fields and, while an arc is still growing, invalidates itself so it redraws on each frame.
 * release stops the drawing and recycles the frames, so it should be the last call made on the
 * view.
 */
package com.caldario.epaper.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.caldario.epaper.R;
import com.caldario.epaper.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CountDownView extends View{
    //开始动画执行时候的画笔
    private Paint paint;
    private Context context;
    /**
     * Holds count_3, count_2 and count_1 in that order, so currentIndex 0, 1 and 2 show them in
     * turn.
     */
    private List<Bitmap> frames = new ArrayList<>();
    //倒计时时间，默认3秒
    private int timeCount = 3000;
    //每个格子执行的角度
    private int arcAngle = -1;
    //完成后的执行角度
    private int finishSweep = 0;

    //每隔1秒钟执行当前循环的图片
    private int currentIndex;

    private boolean running = true;
    /**
     * Built without a Looper, so it posts to the looper of the thread that builds the view.
     */
    Handler handler = new Handler();

    public CountDownView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context=context;
        paint = new Paint();
        frames.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.count_3));
        frames.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.count_2));
        frames.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.count_1));
        // The count starts as soon as the view is constructed, so the steps run on time even
        // before the view is first drawn.
        countDown();
    }

    /**
     * The step logic in countDown expects a start value of 3000 and steps of 1000, and it is
     * already running by the time this can be called.
     */
    public void setTimeCount(int timeCount){
        this.timeCount = timeCount;
    }

    /**
     * Trace from 3000: the first call only schedules the next step. At 2000, currentIndex becomes
     * 1 and arcAngle becomes 5. At 1000, currentIndex becomes 2 and arcAngle is left as it is. At
     * 0, nothing more is posted.
     */
    private void countDown(){
        if(timeCount > 0){
            if(timeCount != 3000){
                currentIndex++;
                if(timeCount != 1000){
                    arcAngle = 5;
                }
                invalidate();
            }
            // 延迟
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timeCount = timeCount - 1000;
                    countDown();
                }
            }, 1000L);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After release this is false, so recycled bitmaps are never passed to the canvas.
        if (running){
            //圆心
            float cx = getWidth() / 2;
            float cy = getHeight() / 2;
            //半径
            float radius = getWidth() / 2;
            //由于是一个空心的弧，故可以先绘制一个圆，然后在圆内绘制一个小裁剪的效果
            paint.setAntiAlias(true);
            paint.setColor(context.getResources().getColor(R.color.white));
            //绘制外部的圆区
            canvas.drawCircle(cx, cy, radius, paint);
            //在圆内部绘制裁剪的圆区
            paint.setColor(Color.parseColor("#ffff9d"));
            float tempRadius = radius - DensityUtil.dip2px(context, 6.0F);
            canvas.drawCircle(cx, cy, tempRadius, paint);

            paint.setColor(Color.parseColor("#beeb9f"));
            tempRadius = tempRadius - DensityUtil.dip2px(context, 10.0F);
            canvas.drawCircle(cx, cy, tempRadius, paint);

            float padding = DensityUtil.dip2px(context, 6.0F) + DensityUtil.dip2px(context, 10.0F);
            //绘制扇形背景
            RectF rectF = new RectF(padding, padding, getWidth() - padding,
                    getHeight() - padding);
            paint.setColor(Color.parseColor("#00a388"));
            //先绘制扇形区域底图
            if (arcAngle > 0 && arcAngle < 90){
                canvas.drawArc(rectF, 0, 90, true, paint);
                paint.setColor(Color.parseColor("#beeb9f"));
                canvas.drawArc(rectF, 0, 0 + arcAngle, true, paint);
                paint.setColor(Color.parseColor("#79bd8f"));
                canvas.drawArc(rectF, 90, 90 + arcAngle, true, paint);
                arcAngle += 5;
                invalidate();
            } else {
                canvas.drawArc(rectF, 0, 90 - arcAngle, true, paint);
                paint.setColor(Color.parseColor("#79bd8f"));

                canvas.drawArc(rectF, 90, 90 + arcAngle, true, paint);
            }

            //如果是最后一次,背景以旋转的方式渐渐变宽
            if (currentIndex == frames.size() - 1){
                if (finishSweep < 180){
                    paint.setColor(Color.parseColor("#beeb9f"));
                    canvas.drawArc(rectF, 90, 0 + finishSweep, true, paint);
                    finishSweep += 5;
                    invalidate();
                } else {
                    paint.setColor(Color.parseColor("#beeb9f"));
                    canvas.drawArc(rectF, 90, 0 + finishSweep, true, paint);
                }
            }

            if (currentIndex < frames.size())
                canvas.drawBitmap(frames.get(currentIndex),
                        cx - frames.get(currentIndex).getWidth() / 2, cy - frames.get(currentIndex).getHeight() / 2, paint);
        }
    }

    public void release(){
        running = false;
        for (int i = 0; i < frames.size(); i++){
            frames.get(i).recycle();
        }
    }
}
