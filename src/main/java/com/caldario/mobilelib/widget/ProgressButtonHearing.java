/*
 * Round play button. A green disc holds a white pause icon when the attached AudioPlayer reported
 * playing at the last updatePlayState, or a play triangle otherwise. While progressing, a 90°
 * yellow arc rotates around the edge, driven by a Runnable that advances angle and re-posts itself
 * every FRAME_MS. The icon changes only when updatePlayState is called; the view never polls the
 * player.
 */
package com.caldario.mobilelib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.caldario.libs.audio.play.AudioPlayer;

/**
 * 听力播放按钮: 圆形按钮, 中间按播放器状态画播放或暂停图标; 播放时外圈有转动的进度弧。
 */
public class ProgressButtonHearing extends View {

    private static final long FRAME_MS = 40;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF ringRect = new RectF();

    private final Path path = new Path();

    private AudioPlayer audioPlayer;

    private boolean playing;

    private boolean progressing;

    /**
     * Start of the rotating arc in degrees, always in 0..359. It survives stopProgress and is
     * zeroed only by resetProgress.
     */
    private float angle;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (progressing) {
                // 6° every 40 ms is one full turn every 60 frames, about 2.4 s.
                angle = (angle + 6) % 360;
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public ProgressButtonHearing(Context context) {
        super(context);
        init();
    }

    public ProgressButtonHearing(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressButtonHearing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        circlePaint.setColor(0xFF2DB36B);
        ringPaint.setColor(0xFFFFC107);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        iconPaint.setColor(Color.WHITE);
        setClickable(true);
    }

    public void setAudioPlayer(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    /**
     * 按播放器当前状态更新图标
     */
    public void updatePlayState() {
        // Reads the player's state once; with no player attached it shows the play icon.
        playing = audioPlayer != null && audioPlayer.isPlaying();
        invalidate();
    }

    public void startProgress() {
        if (!progressing) {
            progressing = true;
            // Removing a pending frame before posting keeps a single loop running.
            removeCallbacks(frame);
            post(frame);
        }
    }

    public void stopProgress() {
        progressing = false;
        removeCallbacks(frame);
        // The icon is refreshed here, so stopping the animation also picks up the player's current
        // state.
        updatePlayState();
    }

    public void resetProgress() {
        angle = 0;
        invalidate();
    }

    /**
     * Detaches the player, so later updatePlayState calls show the play icon until a new player is
     * set.
     */
    public void release() {
        stopProgress();
        audioPlayer = null;
        playing = false;
    }

    /**
     * Stops only the frame loop; unlike release it leaves the player and icon state alone.
     */
    @Override
    protected void onDetachedFromWindow() {
        progressing = false;
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = ringPaint.getStrokeWidth();
        // The disc is shrunk by the ring's stroke width so the arc, drawn on the same radius, is
        // not clipped at the view edge.
        float radius = size / 2f - stroke;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        if (progressing) {
            ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // Subtracting 90 starts the arc at the top when angle is 0, since drawArc measures
            // from the 3 o'clock position.
            canvas.drawArc(ringRect, angle - 90, 90, false, ringPaint);
        }
        // Icon size is 45% of the radius. The pause bars sit at ±0.6·icon, each 0.35·icon wide.
        // The triangle's flat side is at -0.6·icon and its tip at +icon, which shifts it right to
        // look centred.
        float icon = radius * 0.45f;
        if (playing) {
            float barW = icon * 0.35f;
            canvas.drawRect(cx - icon * 0.6f, cy - icon, cx - icon * 0.6f + barW, cy + icon, iconPaint);
            canvas.drawRect(cx + icon * 0.6f - barW, cy - icon, cx + icon * 0.6f, cy + icon, iconPaint);
        } else {
            path.reset();
            path.moveTo(cx - icon * 0.6f, cy - icon);
            path.lineTo(cx - icon * 0.6f, cy + icon);
            path.lineTo(cx + icon, cy);
            path.close();
            canvas.drawPath(path, iconPaint);
        }
    }
}
