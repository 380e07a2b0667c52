package app.protocol.handler;

import app.buffer.MediaBuffer;
import app.protocol.media.MediaPacket;
import app.protocol.media.MessageProcessor;

import java.util.HashMap;

/**
 * The peer's audio with a video frame; MediaBuffer files each in its queue.
 */
public class MediaPacketHandler implements MessageProcessor {
    @Override
    public void process(HashMap map) {
        MediaBuffer.getInstance().putAudio(new MediaPacket(map));
    }
}
