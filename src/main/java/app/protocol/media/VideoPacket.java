package app.protocol.media;

import app.protocol.Packet;

/**
 * One H.264 access unit; it travels inside a MediaPacket.
 */
public class VideoPacket extends Packet {
    public byte[] videoData;
    public int seq;

    public VideoPacket(byte[] videoData, int seq) {
        super(4);
        this.videoData = videoData;
        this.seq = seq;
    }
}
