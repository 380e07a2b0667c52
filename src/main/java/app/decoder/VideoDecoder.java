/*
 * Runs a video decoding loop on its own thread: DecodeThread takes VideoPackets from the shared
 * MediaBuffer under its monitor, decodes each through the native H264 decoder into an int pixel
 * buffer, wraps that in a Bitmap, rotates it for one platform value and passes it to the
 * FrameSource's frameCallback. Between frames it sleeps toward a 100 ms period, less while
 * MediaBuffer reports a video backlog. Other threads steer it through flushRequested,
 * clearRequested and stopped.
 */
package app.decoder;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import wire.codec.VideoMessageBody;
import app.video.call.AppConfig;
import app.buffer.DataQueue;
import app.buffer.MediaBuffer;
import app.protocol.media.VideoPacket;
import app.concurrent.BackgroundTaskRunner;
import app.concurrent.Logger;

import com.welmelin.video.AVPlayerLoad;

public class VideoDecoder{

    public Logger logger ;

    public FrameSource player;
    public DecodeThread decodeThread;
    public VideoDecoder(FrameSource player){
        this.player = player;
        logger = BackgroundTaskRunner.createLogger(VideoDecoder.class);
        idle = true;
    }

    public boolean idle = false;
    /**
     * Read at the top of each loop pass; clearRequested is only acted on during a flush, where it
     * also empties the MediaBuffer.
     */
    public boolean flushRequested = false;
    public boolean clearRequested =false;
    /**
     * Measured from just before decoding to after frame delivery and only updated for a delivered
     * frame, so a failed frame reuses the previous value for pacing.
     */
    public long decodeTimeMs;

    public class DecodeThread extends Thread{
        /**
         * run sets this false before the loop, so only a stop requested after that point ends it.
         */
        public boolean stopped = false;
        public long lastFrameTime;
        public final DecodeContext decoder = new DecodeContext();
        @Override
        public void run() {
            //do some init
            if(decoder.pixelBuffer != null){
                // Only reopens when a pixel buffer is left from an earlier call to run and
                // AppConfig's frame size has changed.
                if (decoder.width != AppConfig.videoWidth || decoder.height != AppConfig.videoHeight){
                    // restart
                    decoder.width  = AppConfig.videoWidth;
                    decoder.height = AppConfig.videoHeight;
                    decoder.close();
                    decoder.open();
                }
            }
            decoder.width  = AppConfig.videoWidth;
            decoder.height = AppConfig.videoHeight;
            int  bufSize = decoder.width * decoder.height;
            // Reused when already large enough; e.g. 640 by 480 needs 307200 ints.
            if(decoder.pixelBuffer==null|| decoder.pixelBuffer.length < bufSize ){
                decoder.pixelBuffer = new int[bufSize];
            }

            decoder.open();
            lastFrameTime = System.currentTimeMillis();

            player.decoding = true;

            stopped =  false;
            while (!stopped){
                // decoding is off while the native decoder is closed and reopened, and a requested
                // clear drops all queued audio and video before reopening.
                if (flushRequested) {
                    player.decoding = false;
                    decoder.close();
                    if (clearRequested) {
                        // drop all buffered packets
                        MediaBuffer.getInstance().reset();
                        clearRequested = false;
                    }
                    decoder.open();
                    player.decoding = true;
                    flushRequested = false;
                }

                VideoPacket data = null;

                // Multi thread sync
                MediaBuffer mb = MediaBuffer.getInstance();
                // Same monitor as MediaBuffer's synchronized methods, so taking a packet and
                // updating videoBacklog do not interleave with putAudio, readAudio or reset.
                synchronized (mb){
                    long   current = System.currentTimeMillis();
                    DataQueue que = mb.videoQueue;
                    if(que.queue.size()< mb.videoQueueLimit/2)
                        mb.videoBacklog = false;

                    data =(VideoPacket)que.take();

                    if (data!=null)
                        mb.logger.d("run: decode bitmap ===========  mVideoQuee " + mb.videoQueue.queue.size());

                    // Hysteresis: with a limit of 10, backlog turns on at 11 or more queued
                    // packets, off below 5, and is left unchanged from 5 to 10.
                    if (mb.videoQueue.queue.size()>mb.videoQueueLimit)
                        mb.videoBacklog  = true;
                    else if (mb.videoQueue.queue.size()< mb.videoQueueLimit/2)
                        mb.videoBacklog = false;
                }
                Bitmap bitmap = null;
                if(data!=null){
                    long start = System.currentTimeMillis();
                    try {
                        //do decode
                        if (!decoder.opened)
                            throw new RuntimeException("Decoder is closed.");
                        if (decoder.pixelBuffer == null)
                            throw new RuntimeException("Decoder not setting.");
                        int consumed = AVPlayerLoad.loaded
                                ? AVPlayerLoad.H264decoderFrameRGB565(decoder.nativeHandle, data.videoData, 0,
                                        data.videoData.length, decoder.width, decoder.height, decoder.pixelBuffer)
                                : 0;
                        logger.d("run: decode bitmap ===========  consumed = " + consumed + "  data.seq =" + data.seq );
                        // A result of 1 skips bitmap creation and the sleep and goes straight to
                        // the next packet.
                        if (consumed==1)
                            continue;


                    }catch (Exception e){
                        // A decode failure still falls through to building a bitmap from whatever
                        // the pixel buffer holds.
                        e.printStackTrace();
                    }

                    try {
                        Matrix m = new Matrix();
                        m.reset();
                        // postRotate takes degrees; the matrix is only applied when the platform
                        // value is "feature".
                        m.postRotate(AppConfig.videoRotation);

                        bitmap = Bitmap.createBitmap(decoder.pixelBuffer, AppConfig.videoWidth, AppConfig.videoHeight, Bitmap.Config.ARGB_8888);
                        VideoMessageBody body = AppConfig.getInstance().body;
                        // the platform value is read lazily from the message attributes
                        if (body != null && body.plat == null && body.params != null)
                            body.plat = body.params.get("plat");
                        if (body != null
                                && "feature".equals(body.plat)
                                )
                        bitmap =Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),
                                m,true);
                    }catch (Exception e){
                        // A null bitmap means no frame is delivered, and lastFrameTime and
                        // decodeTimeMs keep their old values.
                        e.printStackTrace();
                        bitmap = null;
                    }



                    if (bitmap!=null){
                        if (player.decoding && player.frameCallback != null)
                            player.frameCallback.onFrame(bitmap);

                        lastFrameTime = System.currentTimeMillis();

                        decodeTimeMs = lastFrameTime - start;

                    }
                    logger.d("run: H264 decoder time = " + decodeTimeMs );

                    try {
                        // Targets a 100 ms period: decoding in 40 ms sleeps 60, or 36 during a
                        // backlog ((100-40)*3/5), and 100 ms or more sleeps 0.
                        long s = (decodeTimeMs>100)
                                ?0
                                :(MediaBuffer.getInstance().videoBacklog
                                ?(100-decodeTimeMs)*3/5
                                :(100-decodeTimeMs));
                        Thread.sleep(s);

                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                    
                }else{
                // No packet: yield and poll again at once, so the loop spins until data arrives or
                // stopped is set.
                Thread.yield();
                }
            }
            VideoDecoder.this.player.decoding = false;
            decoder.close();

        }//end run


    }



}
