/*
 * Queues each received audio packet in the shared MediaBuffer for playback.
 */
package app.protocol.handler;

import app.buffer.MediaBuffer;
import app.protocol.media.AudioPacket;
import app.protocol.media.MessageProcessor;

import java.util.HashMap;

/**
 * The peer's audio, queued for playback.
 */
public class AudioPacketHandler implements MessageProcessor {
    @Override
    public void process(HashMap map) {
        // Fields missing from map fail inside AudioPacket's constructor.
        MediaBuffer.getInstance().putAudio(new AudioPacket(map));
    }
}
