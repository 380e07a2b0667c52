package app.buffer;

import app.client.video.VideoClient;
import app.protocol.Packet;
import app.protocol.media.AudioPacket;
import app.protocol.media.MediaPacket;
import app.util.codec.CodecUtil;
import app.video.call.AppConfig;
import app.video.call.CallManager;

/**
 * Sends the call's media: the worker gathers the AMR frames that AppConfig queues in
 * queueHolder.capturedAudio and sends each framesPerPacket of them, with the newest encoded video frame
 * if there is one, over the media link. idle is true while no worker runs.
 */
public class PlaybackController {
    public boolean idle = true;
    public Worker worker;
    public QueueHolder queueHolder = QueueHolder.getInstance();

    public class Worker extends Thread {
        public volatile boolean stopRequested;

        @Override
        public void run() {
            AppConfig config = AppConfig.getInstance();
            VideoClient client = CallManager.getInstance().videoClient;
            byte[] audio = new byte[0];
            int frames = 0;
            int seq = 0;
            long time = 0;
            while (!stopRequested) {
                AudioPacket frame = (AudioPacket) queueHolder.capturedAudio.take();
                if (frame == null) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        break;
                    }
                    continue;
                }
                if (frames++ == 0) {
                    time = frame.timestamp;
                }
                // While muted the frames still pace the sending, but their sound stays here.
                if (!config.muted) {
                    audio = CodecUtil.concat(audio, frame.audioData);
                }
                if (frames < AppConfig.framesPerPacket) {
                    continue;
                }
                byte[] video = config.encodedFrames.poll();
                Packet packet = video != null ? new MediaPacket(audio, video, seq++, time)
                        : audio.length > 0 ? new AudioPacket(audio, seq++, time) : null;
                if (packet != null && client.isConnected()) {
                    client.send(packet);
                }
                // The encoder may take the next camera frame.
                AppConfig.frameReady = true;
                audio = new byte[0];
                frames = 0;
            }
            idle = true;
        }
    }
}
