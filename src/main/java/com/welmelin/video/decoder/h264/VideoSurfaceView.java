/*
 * Draws decoded video bitmaps onto a SurfaceView and scales each one into a display rectangle
 * picked by one of three modes. The surface callbacks turn drawing on and off and record the view
 * size. onFrame locks the canvas, recomputes the layout whenever the frame size changes, clears
 * the canvas to black and draws the bitmap into dispRect. A click cycles the mode 1 → 2 → 3 → 1,
 * and each change rebuilds the rectangle and writes the mode to shared preferences. dispRect, the
 * view sizes and the mode are guarded by the surfaceHolder monitor, while the enabled flag is
 * guarded by the view's own monitor.
 */
package com.welmelin.video.decoder.h264;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.decoder.FrameSource;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnClickListener, FrameSource.FrameCallback {

    public Rect dispRect = new Rect();// this is rect of video image is drawing in the view
    public int viewWidth;
    public int viewHeight;
    public int videoWidth;
    public int videoHeight;
    public int dispMode; // 1 video size centered, 2 enlarged 2.5 times within the view, 3 fill the view
    public SurfaceHolder surfaceHolder;
    public boolean displayEnabled;

    public VideoSurfaceView(Context context) {
        this(context, null);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeepScreenOn(true); // keep screen on when this view is showed.
        displayEnabled = false;
        // Before layout, getWidth and getHeight return 0, so the real size only arrives later
        // through surfaceChanged.
        viewWidth = getWidth();
        viewHeight = getHeight();
        surfaceHolder = getHolder();
        initDispMode();
        surfaceHolder.addCallback(this);
        setOnClickListener(this);
    }

    /**
     * Locks on this, the same monitor onFrame uses to read the flag from the decoding thread.
     */
    private synchronized void setDisplayEnabled(boolean enabled) {
        displayEnabled = enabled;
    }

    private Rect getDispRect() {
        Rect rect = null;
        // Uses the surfaceHolder lock that updateLayout holds when it swaps the rectangle.
        synchronized (surfaceHolder) {
            rect = dispRect;
        }
        return rect;
    }

    @Override
    public void onClick(View v) {
        // Any mode other than 1 or 2 falls through to 1.
        if (dispMode == 1) {
            setDispMode(2);
        } else if (dispMode == 2) {
            setDispMode(3);
        } else {
            setDispMode(1);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        setDisplayEnabled(true);
        setBackgroundResource(android.R.color.transparent);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        // The layout is recomputed only when the surface size actually changes.
        if (width != viewWidth || height != viewHeight) {
            synchronized (surfaceHolder) {
                viewWidth = width;
                viewHeight = height;
            }
            updateLayout();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        setDisplayEnabled(false);
    }

    public void setDispMode(int mode) {
        // Setting the current mode again does nothing: no relayout and no preferences write.
        if (mode != dispMode) {
            synchronized (surfaceHolder) {
                dispMode = mode;
            }
            updateLayout();
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("video_surface_view", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("video_disp_mode", dispMode);
            editor.commit();
        }
    }

    public int getDispMode() {
        synchronized (surfaceHolder) {
            return dispMode;
        }
    }

    @Override
    public void onFrame(Bitmap bm) {
        // The flag is copied under the lock so that the drawing itself runs without holding it.
        boolean dispEnabled = false;
        synchronized (this) {
            dispEnabled = displayEnabled;
        }
        if (dispEnabled && (bm != null)) {
            Canvas canvas = null;
            // lockCanvas returns null when the surface is not ready, and in that case the frame is
            // dropped.
            canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                int newWidth = bm.getWidth();
                int newHeight = bm.getHeight();
                // The first frame, or a change in resolution, rebuilds dispRect before drawing so
                // the bitmap lands in the right place.
                if (videoWidth != newWidth || videoHeight != newHeight) {
                    videoWidth = newWidth;
                    videoHeight = newHeight;
                    updateLayout();
                }
                // Clearing to black paints the margins around a rectangle that is smaller than the
                // view.
                canvas.drawColor(0xff000000);
                canvas.drawBitmap(bm, null, getDispRect(), null);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public final void initDispMode() {
        this.dispMode = 3;
    }

    public final void updateLayout() {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        // Mode 2 trace: a 320x240 video becomes 800x600; in a 1080x720 view it fits and is centred
        // at (140,60). In a 720x1280 view it is too wide, so the height becomes 720*240/320=540,
        // the width becomes 720, and the top offset is 370.
        if (dispMode == 2) {
            int expectWidth = (int) (videoWidth * 2.5);
            int expectHeight = (int) (videoHeight * 2.5);
            // While the view size is still 0, the enlarged size is used unclipped.
            if ((viewWidth != 0) && (viewHeight != 0)) {
                if ((expectWidth > viewWidth) || (expectHeight > viewHeight)) {
                    expectHeight = (viewWidth * videoHeight) / videoWidth;
                    if (expectHeight > viewHeight) {
                        expectWidth = (viewHeight * videoWidth) / videoHeight;
                        expectHeight = viewHeight;
                    } else {
                        expectWidth = viewWidth;
                    }
                }
            }
            left = (viewWidth - expectWidth) >> 1;
            top = (viewHeight - expectHeight) >> 1;
            // Rect's right and bottom are exclusive: one past the last pixel.
            right = left + expectWidth;
            bottom = top + expectHeight;
        } else if (dispMode == 3) {
            left = 0;
            top = 0;
            right = viewWidth;
            bottom = viewHeight;
        } else {
            // Modes 1 and any unknown value use the native size, centred when it is smaller than
            // the view and pinned to the left or top edge otherwise; a 640x480 video in a 1080x720
            // view gives (220,120,860,600).
            if (viewWidth > videoWidth) {
                left = (viewWidth - videoWidth) >> 1;
            } else {
                left = 0;
            }
            if (viewHeight > videoHeight) {
                top = (viewHeight - videoHeight) >> 1;
            } else {
                top = 0;
            }
            right = left + videoWidth;
            bottom = top + videoHeight;
        }
        synchronized (surfaceHolder) {
            // A new Rect replaces the old one rather than being mutated, so a rectangle already
            // handed out by getDispRect stays consistent.
            dispRect = new Rect(left, top, right, bottom);
        }
    }

}
