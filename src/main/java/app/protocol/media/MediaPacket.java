package app.protocol.media;

import java.util.Map;

/**
 * Audio with one video frame (type 4). MediaBuffer files the audio and the video in their own
 * queues.
 */
public class MediaPacket extends AudioPacket {
    public final VideoPacket video;

    public MediaPacket(byte[] audioData, byte[] videoData, int seq, long timestamp) {
        super(4, audioData, seq, timestamp);
        video = new VideoPacket(videoData, seq);
        map.put("video", videoData);
    }

    public MediaPacket(Map<String, Object> map) {
        this((byte[]) map.get("audio"), (byte[]) map.get("video"), (Integer) map.get("seq"), (Long) map.get("time"));
    }

    public AudioPacket getAudioPacket() {
        return this;
    }

    public VideoPacket getVideoPacket() {
        return video;
    }
}
