/*
 * Draws an audio icon that, while active, cycles through a frame list and sweeps a green ring
 * clockwise from the top. setTimeCount sets the remaining time and the degrees added per redraw,
 * and setPlay picks the play or record frames. start then runs tick every 150 ms until the time
 * runs out or reset is called. tick only invalidates the view, and onDraw moves the frame index
 * and the sweep forward each time it draws.
 */
package com.caldario.epaper.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.caldario.epaper.R;

import java.util.ArrayList;
import java.util.List;

public class PlayStateView extends View {
    private Context context;
    //开始动画执行时候的画笔
    private Paint paint;

    /**
     * Boxed and null until setTimeCount is called, so calling start first fails when tick unboxes
     * it.
     */
    private Long remainingTime;
    private boolean playing;
    private List<Bitmap> currentFrames = new ArrayList<Bitmap>();

    //播放状态
    private List<Bitmap> playFrames = new ArrayList<Bitmap>();
    //录音状态
    private List<Bitmap> recordFrames = new ArrayList<Bitmap>();

    /**
     * Drawn when idle, sets the measured size, and is reused as the third play frame.
     */
    Bitmap audioBitmap ;

    /**
     * 每次刷新应该执行的角度
     */
    private double angleStep;

    /**
     * 扇形动画转过的角度
     */
    private double sweepAngle;
    //每隔150毫秒执行当前循环的图片
    private int frameIndex = 0;
    //是否开始扇形动画
    private boolean active = false;

    Handler handler = new Handler();


    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        audioBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.type_audio);
        paint = new Paint();
    }

    /**
     * Uses long division to get the number of 150 ms ticks. For example, 3000 gives 20 ticks, so
     * each redraw adds 360 / 20 = 18 degrees. A value below 150 gives 0 ticks, and dividing 360.0
     * by it makes the step infinite.
     */
    public void setTimeCount(Long timeCount) {
        remainingTime = timeCount;
        angleStep = 360.0 / (timeCount / 150L);
    }

    /**
     * Each frame list is decoded only the first time its mode is chosen and is reused after that.
     * This must run before start, because onDraw reads currentFrames.get(0) and the list starts
     * out empty.
     */
    public void setPlay(boolean play) {
        playing = play;
        if (play) {
            if (playFrames.size() == 0) {
                playFrames.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.type_audio_1));
                playFrames.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.type_audio_2));
                playFrames.add(audioBitmap);
            }
            currentFrames = playFrames;
        } else {
            if (recordFrames.size() == 0) {
                recordFrames.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.type_recording));
                recordFrames.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.type_recording_1));
                recordFrames.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.type_recording_2));
            }
            currentFrames = recordFrames;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's size limits and adds 20 px on every side, matching the 20, 20
        // offset used when the bitmaps are drawn.
        setMeasuredDimension(audioBitmap.getWidth() + 40, audioBitmap.getHeight() + 40);
    }

    /**
     * Resets the frame and sweep and then ticks once right away, so 150 ms are taken off before
     * the first redraw.
     */
    public void start() {
        setVisibility(View.VISIBLE);
        frameIndex = 0;
        sweepAngle = 0;
        active = true;
        tick();
    }

    private void tick() {
        // Once reset clears active and drops the pending runnable, no further ticks are
        // scheduled.
        if (active) {
            // With 3000 ms, the countdown redraws at 2850, 2700 and so on down to 150. The tick
            // that reaches 0 hides the view instead of redrawing.
            remainingTime = remainingTime - 150L;
            if (remainingTime <= 0L) {
                hide();
                Log.d("xixi", "audioDuration=====audioDuration---时间");
            } else {
                invalidate();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tick();
                    }
                }, 150L);
            }
        }
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
        reset();
    }

    /**
     * Removing all callbacks with a null token cancels the pending tick, so a stopped view doesn't
     * keep counting down.
     */
    public void reset() {
        frameIndex = 0;
        sweepAngle = 0;
        active = false;
        handler.removeCallbacksAndMessages(null);
        invalidate();
    }

    public void recycleBitmaps() {
        audioBitmap.recycle();
        for (int i = 0; i < playFrames.size(); i++) {
            playFrames.get(i).recycle();
        }
        for (int i = 0; i < recordFrames.size(); i++) {
            recordFrames.get(i).recycle();
        }
        for (int i = 0; i < currentFrames.size(); i++) {
            currentFrames.get(i).recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //如果是开始动画,就进行相应的动作

        if (active) {
            // Wraps back to the first frame, so each redraw shows the next bitmap in a loop.
            if (frameIndex >= currentFrames.size()) {
                frameIndex = 0;
            }

            canvas.drawBitmap(currentFrames.get(frameIndex),
                    20, 20, paint);
            frameIndex++;

            paint.setAntiAlias(true);
            paint.setColor(context.getResources().getColor(R.color.green));
            paint.setStrokeWidth(3);
            paint.setStyle(Paint.Style.STROKE);
            // A 4 px inset keeps the 3 px stroke inside the view's bounds.
            RectF oval = new RectF(4, 4, getWidth() - 4, getHeight() - 4); //确定椭圆弧的边界

            sweepAngle += angleStep;
            // Starts at -90 degrees, the top of the oval, and draws an open arc that is not joined
            // to the centre.
            canvas.drawArc(oval, -90, (int) sweepAngle, false, paint);
        } else {
            canvas.drawBitmap(audioBitmap, 20, 20, paint);
        }
    }

}
