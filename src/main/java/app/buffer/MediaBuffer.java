/*
 * Buffers received media in two DataQueues behind a lazily created singleton. Puts route packets
 * into the audio or video queue, splitting a MediaPacket into both, and cancel the IdleTimer.
 * readAudio drains audio and arms that timer for ten seconds once both queues are empty and the
 * audio is stale or a filled buffer has drained. The video decoder locks this object while taking
 * frames.
 */
package app.buffer;

import app.video.call.AppConfig;
import app.video.call.CallManager;
import app.protocol.Packet;
import app.protocol.media.AudioPacket;
import app.protocol.media.MediaPacket;
import app.protocol.media.VideoPacket;
import app.concurrent.BackgroundTaskRunner;
import app.concurrent.Logger;

import com.welmelin.video.PhoneStatus;

/**
 * 使用两个队列来 缓冲 音频和视频数据
 */
public class MediaBuffer {


    public static MediaBuffer instance;

    public DataQueue videoQueue;
    public DataQueue audioQueue;

    public AudioPacket  currentAudio;
    public boolean bufferFilled=false;

    public Logger logger ;

    public static MediaBuffer getInstance(){
        if(instance==null)
            instance = new MediaBuffer();
        return  instance;
    }

    public MediaBuffer(){
        logger = BackgroundTaskRunner.createLogger(MediaBuffer.class);

        videoQueue = new DataQueue();
        audioQueue = new DataQueue();
        currentAudio = null;
        ready = true;
        config =  CallManager.getInstance().getCallClient();
        // These use the same divisor as the DataQueue cap, so they are about half and a quarter of
        // it; e.g. a product of 100 gives a cap of 20, a video limit of 10 and an audio limit of
        // 5.
        videoQueueLimit = 1000 / (AppConfig.frameIntervalMs * AppConfig.framesPerPacket);
        audioQueueLimit = 500 / (AppConfig.frameIntervalMs * AppConfig.framesPerPacket);
    }


    public int packetCount = 0;
    public int audioChunkCount = 0;
    public int pendingCount = 0;
    public boolean ready;
    public AppConfig config;
    public int videoQueueLimit;
    public int audioQueueLimit;

    public boolean videoBacklog = false;


    public synchronized void putAudio(AudioPacket packet) {
        byte[] audio = packet.audioData;
        // Strip the "#!AMR\n" file header from the first chunk.
        if (audioChunkCount == 0 && audio[0] == '#' && audio[1] == '!' && audio[2] == 'A' && audio[3] == 'M' && audio[4] == 'R' && audio[5] == '\n') {
            byte[] data = new byte[audio.length - 6];
            System.arraycopy(audio, 6, data, 0, audio.length - 6);
            packet.audioData = data;
        }

        putData(packet);
        //当收到新的audio audio塞上去
        currentAudio = packet;
        audioChunkCount++;
    }

    public synchronized AudioPacket readAudio(){
        AudioPacket data;
        if (config.phoneType == PhoneStatus.PHONE_AUDIO)
            data = (AudioPacket) audioQueue.take();
        else
            data = (AudioPacket) audioQueue.take();
        // A null poll clears bufferFilled, so the bufferFilled branch below only arms the timer on
        // the call that takes the last audio packet.
        if (data != null) {
            logger.d("readAudioData:  data==" + data);
            currentAudio = data;

        } else
            bufferFilled = false;

        // Example: both queues empty and the last packet's timestamp 150 ms behind the clock arms
        // the timeout; the scheduled flag stops later calls from re-posting until a put or reset
        // cancels it.
        if (audioQueue.queue.size() == 0
                && videoQueue.queue.size() == 0
                // Running out of buffered audio?
                && ((currentAudio != null && System.currentTimeMillis() > currentAudio.timestamp + 100)
                // ... or finished buffering some audio and waiting?
                || bufferFilled
        )) {
            IdleTimer timer = IdleTimer.getInstance();
            if(!timer.scheduled ){
                timer.scheduled = true;
                timer.handler.removeCallbacks(timer.timeoutTask);
                // Fire the idle timeout unless more data arrives in time.
                timer.handler.postDelayed(timer.timeoutTask, 10000);
            }

        }
        return data;
    }


    /**
     * Restores the queues and counters of a new buffer, so the next putAudio checks for the header
     * again.
     */
    public synchronized void reset(){
        audioQueue.queue.clear();
        videoQueue.queue.clear();
        currentAudio = null;
        packetCount = 0;
        audioChunkCount = 0;
        ready = true;
        IdleTimer.getInstance().cancel();

    }


    /**
     * Not synchronized itself; putAudio calls it under this object's monitor. A packet of any
     * other type is not queued but still runs the checks below.
     */
    public final void putData(Packet packet) {
        if(packet instanceof MediaPacket){
            MediaPacket data = (MediaPacket)packet;
            currentAudio = data.getAudioPacket();
            audioQueue.put(currentAudio);
            videoQueue.put(data.getVideoPacket());
            logger.d("putData: run: decode bitmap ===========  start rec AVData seq = " + currentAudio.seq );

        }else if(packet instanceof  AudioPacket){
            audioQueue.put(packet);
            logger.d("putData: run: decode bitmap ===========  start rec AudioData seq = " + ((AudioPacket)packet).seq );

        }else if(packet instanceof  VideoPacket){
            videoQueue.put(packet);
            logger.d("putData: run: decode bitmap ===========  start rec VideoData seq = " + ((VideoPacket)packet).seq );

        }



        // Mark the buffer as filled once the audio queue reaches its limit.

        if (audioQueue.queue.size() >= audioQueueLimit)
            bufferFilled = true;
        // New data arrived: cancel any pending idle timeout.
        IdleTimer.getInstance().cancel();

    }


}
