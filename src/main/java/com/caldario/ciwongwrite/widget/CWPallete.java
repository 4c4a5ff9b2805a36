/*
 * Hosts a full-size inner PaintView and forwards color, width, background image, pen or eraser
 * mode, clearing and the moved flag to it. PaintView keeps an offscreen ARGB bitmap with its own
 * Canvas: a touch-down builds a track for the current mode, moves feed it points, and touch-up
 * commits the stroke into the bitmap. onDraw copies that bitmap to the screen and overlays any
 * stroke still in progress. The hosting context has to be a JournalActivity, and touches also
 * write that activity's static selectedIndex and pageModified.
 */
package com.caldario.ciwongwrite.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.caldario.ciwongwrite.JournalActivity;
import com.caldario.ciwongwrite.mode.TrackBase;
import com.caldario.ciwongwrite.mode.TrackCls;
import com.caldario.ciwongwrite.mode.TrackEaser;
import com.caldario.ciwongwrite.mode.TrackMouse;
import com.caldario.ciwongwrite.mode.TrackMove;
import com.caldario.ciwongwrite.mode.TrackPhoto;

@SuppressLint("NewApi")
public class CWPallete extends FrameLayout {
    private PaintView view;
    private JournalActivity activity;

    public CWPallete(Context context) {
        super(context);
        initView(context);
    }

    public CWPallete(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CWPallete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        view = new PaintView(context);
        // Any context that is not a JournalActivity makes this cast throw ClassCastException.
        activity = (JournalActivity) context;
        android.widget.FrameLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        addView(view);
    }

    public void setColor(int color) {
        view.setColor(color);
    }

    public void setWidth(int width) {
        view.setWidth(width);
    }

    public void setImagePath(String filePath) {
        view.setImagePath(filePath);
    }
    
    public Bitmap getBitmap(){
        return view.getScreen();
    }
    
    public void startEraser() {
        // Mode 3 is the case getTrack turns into a TrackEaser.
        view.setTrackAction(3);
    }
    
    public void clear() {
        view.clearCanvas();
    }
    
    public boolean hasMoved(){
        return view.isMoved();
    }
    
    public void resetMoved(){
        view.clearMoved();
    }
    
    public void startPen(){
        // Mode 0 is the case getTrack turns into a plain TrackMouse.
        view.setTrackAction(0);
    }

    public class PaintView extends View {
        private Bitmap bitmap;
        private Paint paint;
        private Canvas canvas;
        private TrackMove track;
        private TrackBase baseTrack;
        private boolean drawn;
        private boolean moved;
        private boolean touching;
        /**
         * Drawing mode read by getTrack and onDraw: 0 pen, 1 photo, 2 just cleared, 3 eraser.
         */
        private int mode = 0;
        private String dataSource;
        private Object lock = new Object();
        private int background;
        private int width;
        private int color;
        /**
         * Starts at -1, and nothing shown changes it, so resetTrack always acts.
         */
        private int recordStatus = -1;
        private boolean singleFinger;

        private Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                default:
                    break;
                }
            }
        };
        public PaintView(Context context) {
            super(context);
            init();
        }
        public Bitmap getScreen(){
            return bitmap;
        }
        
        public boolean isMoved(){
            return moved;
        }
        public void clearMoved(){
            this.moved = false;
        }
        private void init() {
            // With this set, touch handling uses the first pointer and ends each stroke on
            // release.
            singleFinger = true;
            color = Color.BLACK;
            width = 2;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(true);
            background = Color.WHITE;
        }

        /**
         * 创建画布
         * @param width
         * @param height
         */
        private void ensureBitmap(int width, int height) {
            // Each of bitmap and canvas is created only when absent, which is why clearCanvas
            // nulls both first. The background fill then covers whatever the canvas held.
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
            }
            if (canvas == null) {
                canvas = new Canvas(bitmap);
            }
            PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.setDrawFilter(filter);
            canvas.drawColor(background);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // The bitmap is created only once, at the first positive size; a later, different
            // measured size keeps the first bitmap.
            if (width > 0 && height > 0) {
                if (bitmap == null) {
                    ensureBitmap(width, height);
                }
            }
        }

        public void setImagePath(String imagePath) {
            Bitmap bm = BitmapFactory.decodeFile(imagePath);
            // An unreadable file decodes to null and leaves the page untouched. Otherwise the
            // bitmap is replaced by one sized to the image, not to the view, and the current track
            // is dropped.
            if (bm != null) {
                Paint picPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                int width = bm.getWidth();
                int height = bm.getHeight();
                if (width > 0 && height > 0) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
                    canvas = new Canvas(bitmap);
                    PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0,
                            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    canvas.drawBitmap(bm, 0, 0, picPaint);
                    // Set after the image is drawn, so the filter applies only to later strokes.
                    canvas.setDrawFilter(filter);
                }
                track = null;
                invalidate();
            }
        }

        private void resetTrack() {
            // Puts the view back in pen mode and makes a fresh TrackMouse the base track; onDraw
            // calls this after photo or clear modes.
            if (recordStatus != 0) {
                mode = 0;
                track = null;
                baseTrack = new TrackMouse();
            }
        }

        public String getDataSource() {
            return dataSource;
        }

        public int getCurRecordStatus() {
            return recordStatus;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        private void getTrack() {
            // A track is built only when none exists, so one stroke keeps its track. Mode 0 calls
            // paint() to remove CLEAR blending that an earlier eraser left on the shared Paint.
            // Mode 2 and unknown modes leave track null, so touches draw nothing until onDraw's
            // resetTrack restores mode 0.
            if (track == null) {
                switch (mode) {
                case 0:
                    TrackMouse mouse = new TrackMouse();
                    mouse.paint();
                    track = mouse;
                    break;
                case 1:
                    track = new TrackPhoto();
                    break;
                case 3:
                    TrackEaser easer = new TrackEaser();
                    easer.easer();
                    track = easer;
                    track.setColor(background);
                    track.setWidth(40);
                    break;

                default:
                    break;
                }

                if (track != null) {
                    track.setRecord();
                    // Erasers keep their background color and width 40 rather than the pen
                    // settings.
                    if (3 != mode) {
                        track.setColor(color);
                        track.setWidth(width);
                    }
                }
                baseTrack = track;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            JournalActivity.selectedIndex = -1;
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                getTrack();
                float x = event.getX();
                float y = event.getY();
                // The stroke starts on the offscreen canvas, not the screen.
                if (track != null) {
                    track.touchDown(canvas, x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Only movement counts as a change, so a tap without motion leaves pageModified
                // and moved untouched.
                JournalActivity.pageModified = true;
                moved = true;
                if (singleFinger) {
                    x = event.getX();
                    y = event.getY();
                    if (track != null) {
                        track.move(x, y);
                    }
                } else {
                    if (event.getPointerCount() == 1) {
                        x = event.getX(1);
                        y = event.getY(1);
                        if (track != null) {
                            track.move(x, y);
                        }
                    }
                }
                redraw();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (track != null) {
                    // touchUp commits the path into the offscreen bitmap.
                    track.touchUp(canvas);
                }
                if (!singleFinger) {
                    x = event.getX(1);
                    y = event.getY(1);
                    if (track != null) {
                        track.touchDown(canvas, x, y);
                    }
                } else {
                    // Clearing the track makes the next ACTION_DOWN call getTrack again and pick
                    // up the current mode, color and width.
                    track = null;
                }
                redraw();
                break;

            default:
                break;
            }
            // Returning true keeps the move and up events of the gesture coming to this view.
            return true;
        }

        public void setTrackAction(int mode) {
            this.mode = mode;
            // The next touch-down builds a track for the new mode.
            track = null;
        }

        public void clearCanvas() {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Does nothing before the view is measured. Mode 2 makes the next onDraw call
            // resetTrack, which returns to pen mode.
            if (width > 0 && height > 0) {
                bitmap = null;
                canvas = null;
                ensureBitmap(width, height);
                baseTrack = new TrackCls();
                mode = 2;
                redraw();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The committed bitmap goes first so the live stroke is drawn over it. A pen stroke is
            // drawn only to the screen until touch-up commits it, while a photo track draws into
            // the offscreen canvas.
            canvas.drawBitmap(bitmap, 0, 0, paint);
            if (track != null && !(track instanceof TrackEaser)) {
                if (track instanceof TrackPhoto) {
                    track.draw(this.canvas);
                } else {
                    track.draw(canvas);
                }
            }
            if (track instanceof TrackEaser) {
                ((TrackEaser) track).draw(this.canvas, canvas);
            }
            if (mode == 1 || mode == 2) {
                resetTrack();
            }
            synchronized (lock) {
                drawn = true;
            }
        }

        private void redraw() {
            invalidate();
        }
    }
}
