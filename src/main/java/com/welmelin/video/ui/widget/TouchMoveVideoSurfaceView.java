/*
 * A SurfaceView that acts either as the local camera/encoder view (codeStatus 1) or as the remote
 * decoded-video view (codeStatus 0), driven by call status events. The constructor takes the
 * session and config from CallManager and registers the view as a status listener; attaching
 * registers it and detaching removes it. On PHONE_PICKUP, encode mode configures and opens the
 * H.264 encoder, starts the encode task, and then either animates or restores the saved size.
 * Decode mode on pickup makes this view the frame callback and starts a decode thread if the
 * decoder is idle. The surface callbacks start the camera preview in encode mode and stop decoding
 * or the preview when the surface is destroyed.
 */
package com.welmelin.video.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import app.concurrent.BackgroundTaskRunner;
import app.concurrent.Logger;
import app.decoder.FrameSource;
import app.decoder.VideoDecoder;
import app.media.capture.VideoEncoder;
import app.media.capture.video.H264NativeEncoder;
import app.media.capture.video.H264VideoEncoder;
import app.media.capture.video.VideoEncodeTask;
import app.util.codec.CodecUtil;
import app.video.animation.TouchMoveAnimListener;
import app.video.call.AppConfig;
import app.video.call.CallManager;
import app.video.call.CameraPreview;
import app.video.call.VideoSession;

import com.welmelin.video.PhoneStatus;
import com.welmelin.video.callback.PhoneStatusListener;

public class TouchMoveVideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback, FrameSource.FrameCallback, PhoneStatusListener {
    public static final int SurfaceView_DECODE = 0;
    public static final int SurfaceView_ENCODE = 1;

    public final String tag = TouchMoveVideoSurfaceView.class.getSimpleName();
    public Logger logger = BackgroundTaskRunner.createLogger(getClass());

    public SurfaceHolder surfaceHolder;
    public boolean displayEnabled;
    public VideoSession session;
    public AppConfig appConfig;
    public boolean stopped = false;
    /**
     * The default value 2 matches neither mode, so pickup and surfaceCreated do nothing, but
     * surfaceDestroyed still stops the camera preview.
     */
    public int codeStatus = 2;//编码-解码
    public boolean topShow = false;
    /**
     * The first surface size seen in encode mode; a pickup without animation shrinks the view back
     * to it.
     */
    public int preWidth = 0, preHeight = 0;
    public int deviceWidth = 0, deviceHeight = 0;
    public DecodeViewListener decodeViewListener;
    /**
     * Chooses between the pickup animation and an immediate resize to preWidth/preHeight.
     */
    public boolean preAnimation = true;
    public Context context;

    public TouchMoveVideoSurfaceView(Context context) {
        this(context, null);
    }

    public TouchMoveVideoSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchMoveVideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Session and config are fetched once from the CallManager singleton and reused for the
        // view's lifetime.
        session = CallManager.getInstance().getSession();
        appConfig = CallManager.getInstance().getCallClient();

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        setKeepScreenOn(true); // keep screen on when this view is showed

        logger.log(tag, new String[]{codeStatus + "TouchMoveVideoSurfaceView  create: "});
        appConfig.addListener(this);

        deviceWidth = CodecUtil.getScreenWidth(context);
        deviceHeight = CodecUtil.getScreenHeight(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        appConfig.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A view taken off its window, or closed with its activity, hears the call no more; one
        // put back hears it again.
        appConfig.statusListeners.remove(this);
    }

    /**
     * Locks on this, matching the read in onFrame.
     */
    private synchronized void setDisplayEnabled(boolean enabled) {
        displayEnabled = enabled;
    }

    public final void setLayoutSize(int width, int height) {
        // getLayoutParams is null until the view has a parent, so this must only be called after
        // the view is added.
        android.view.ViewGroup.LayoutParams lps = getLayoutParams();
        lps.width = width;
        lps.height = height;
        setLayoutParams(lps);
    }

    public void setTopshow(boolean isTopshow) {
        topShow = isTopshow;
    }

    public void setIsfloat(boolean isFloat) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        setDisplayEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);

        // In encode mode the camera preview draws into this surface at a fixed 352x288, with its
        // timestamp reset.
        if (codeStatus == SurfaceView_ENCODE) {
            CameraPreview cameraPreview = session.cameraPreview;
            SurfaceHolder holder = getHolder();
            cameraPreview.timestamp = 0L;
            cameraPreview.previewWidth = 352;
            cameraPreview.previewHeight = 288;
            cameraPreview.surfaceHolder = holder;
            cameraPreview.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        // Decode mode reports its layout params on every surface change, even after switchView.
        if (codeStatus == SurfaceView_DECODE && decodeViewListener != null) {
            decodeViewListener.onLayoutParams(getLayoutParams());
        }

        // Once switchView has set stopped, later surface changes no longer resize the view.
        if (stopped)
            return;

        // On the first change in encode mode the size is remembered and the view is stretched to
        // the full display; for example, an initial 200x150 is stored and later restored by a
        // pickup without animation.
        if (preWidth == 0 && codeStatus == SurfaceView_ENCODE) {
            preWidth = width;
            preHeight = height;
            int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
            setLayoutSize(widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        setDisplayEnabled(false);

        // Decode mode stops decoding; encode mode and the default mode 2 stop the camera preview.
        if (codeStatus == SurfaceView_DECODE)//解码
            session.stopDecoding();
        else if (codeStatus == SurfaceView_ENCODE) {//编码
            session.cameraPreview.stop();
        } else if (codeStatus == 2) {
            session.cameraPreview.stop();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onFrame(Bitmap bm) {
        boolean dispEnabled = false;
        synchronized (this) {
            dispEnabled = displayEnabled;
        }

        if (dispEnabled && (bm != null)) {
            if (decodeViewListener != null) {
                // The listener is told before locking the canvas, so it is called even when the
                // lock fails.
                decodeViewListener.onBeforeDraw();
            }

            Canvas canvas = null;
            canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(0xff000000);
                // The frame is stretched over the whole view regardless of its aspect ratio.
                canvas.drawBitmap(bm, null, new Rect(0, 0, getWidth(), getHeight()), null);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public void setCodeStatus(int codeStatus) {
        this.codeStatus = codeStatus;
    }

    public void setPreAnimation(boolean preAnimation) {
        this.preAnimation = preAnimation;
    }

    @Override
    public void switchView() {
        // Swaps the view between encode and decode roles; mode 2 is left unchanged, but stopped is
        // set in every case.
        stopped = true;
        if (codeStatus == SurfaceView_ENCODE) {
            codeStatus = SurfaceView_DECODE;
        } else if (codeStatus == SurfaceView_DECODE)
            codeStatus = SurfaceView_ENCODE;
    }

    @Override
    public void phoneTypeChage() {//状态改变

    }

    @Override
    public void settime(int time) {
    }


    @Override
    public void PhoneStatusChanged(int status, int action, String uid) {

        if (codeStatus == SurfaceView_ENCODE)//编码
        {
            // Only PHONE_PICKUP starts encoding or decoding; other values are ignored.
            if (status == PhoneStatus.PHONE_PICKUP) {//通话
                // Registers this view as the session's local view before the encoder is
                // configured.
                session.localView = this;
                // videoEncoder must be an H264VideoEncoder, or this cast throws.
                VideoEncoder videoSource = session.videoEncoder;
                int width = AppConfig.ENCODE_WIDTH;
                int height = AppConfig.ENCODE_HEIGHT;
                int rate = AppConfig.ENCODE_RATE;
                H264VideoEncoder h264VideoEncoder = (H264VideoEncoder) videoSource;
                h264VideoEncoder.width = width;
                h264VideoEncoder.height = height;
                H264NativeEncoder h264NativeEncoder = h264VideoEncoder.nativeEncoder;
                byte[] buffer = h264NativeEncoder.outputBuffer;
                // With an existing buffer, the encoder is closed and reopened only when the size
                // differs; the buffer grows to width*height bytes (640x480 gives 307200) and is
                // never shrunk here.
                if (buffer != null) {
                    if (h264NativeEncoder.width != width || h264NativeEncoder.height != height) {
                        h264NativeEncoder.width = width;
                        h264NativeEncoder.height = height;
                        int size = height * width;
                        if (buffer.length < size) {
                            h264NativeEncoder.outputBuffer = new byte[size];
                        }
                        h264NativeEncoder.close();
                        h264NativeEncoder.open();
                    }
                    // The bitrate is updated in place without reopening.
                    if (h264NativeEncoder.bitrate != rate) {
                        h264NativeEncoder.bitrate = rate;
                    }
                } else {
                    // On first use, with no buffer yet, every parameter is set and the buffer is
                    // allocated.
                    h264NativeEncoder.width = width;
                    h264NativeEncoder.height = height;
                    h264NativeEncoder.bitrate = rate;
                    int size = height * width;
                    if (buffer == null || buffer.length < size) {
                        h264NativeEncoder.outputBuffer = new byte[size];
                    }
                }
                h264VideoEncoder.nativeEncoder.open();
                // The encode task is submitted only when the encoder is not already running, so
                // repeated pickups do not start a second task.
                if (!h264VideoEncoder.running) {
                    h264VideoEncoder.executor.execute(new VideoEncodeTask(h264VideoEncoder, appConfig));
                }
                if (preAnimation) {
                    // Animates from 0 to 100 over 500 ms, and TouchMoveAnimListener applies each
                    // step to this view.
                    ValueAnimator animator = ValueAnimator.ofFloat(0, 100);
                    animator.setTarget(this);
                    animator.setDuration(500).start();
                    animator.addUpdateListener(new TouchMoveAnimListener(this));
                } else {
                    setLayoutSize(preWidth, preHeight);
                }
            }
        } else if (codeStatus == SurfaceView_DECODE)   //解码
        {
            if (status == PhoneStatus.PHONE_PICKUP) {//通话
                session.remoteView = this;
                VideoDecoder decoder = session.decoder;
                // Decoded bitmaps are routed to this view's onFrame.
                decoder.player.frameCallback = this;
                // A new DecodeThread starts only when idle is true, and idle is cleared first.
                if (decoder.idle == true) {
                    decoder.idle = false;
                    VideoDecoder.DecodeThread decodeThread = decoder.new DecodeThread();
                    decoder.decodeThread = decodeThread;
                    decodeThread.start();
                }
                // The player is enabled on every pickup, whether or not a new thread was started.
                session.decoder.player.enabled = true;
            }
        }
    }

    public void setDecodeViewListener(DecodeViewListener decodeViewListener) {
        this.decodeViewListener = decodeViewListener;
    }

    /**
     * Hooks for decode mode: layout params come from surfaceChanged, and onBeforeDraw runs before
     * each drawn frame.
     */
    public interface DecodeViewListener {
        void onLayoutParams(ViewGroup.LayoutParams layoutParams);

        void onBeforeDraw();
    }

}
