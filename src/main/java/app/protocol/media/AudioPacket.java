/*
 * Audio packet that keeps its fields both as members and in the map that the encoder writes.
 */
package app.protocol.media;

import app.protocol.Packet;

import java.util.Map;

/**
 * AMR frames one after another (type 2), with a sequence number and the capture time.
 */
public class AudioPacket extends Packet {
    public byte[] audioData;
    public int seq;
    public long timestamp;

    public AudioPacket(byte[] audioData, int seq, long timestamp) {
        this(2, audioData, seq, timestamp);
    }

    public AudioPacket(int type, byte[] audioData, int seq, long timestamp) {
        super(type);
        this.audioData = audioData;
        this.seq = seq;
        this.timestamp = timestamp;
        // These are the keys the map constructor reads, so a packet survives encoding.
        map.put("audio", audioData);
        map.put("seq", seq);
        map.put("time", timestamp);
    }

    public AudioPacket(Map<String, Object> map) {
        // A missing seq or time throws NullPointerException on unboxing.
        this((byte[]) map.get("audio"), (Integer) map.get("seq"), (Long) map.get("time"));
    }
}
