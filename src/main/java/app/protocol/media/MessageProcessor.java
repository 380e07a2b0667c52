package app.protocol.media;

import java.util.HashMap;

/**
 * Handles the fields of one received packet; MessageDispatcher makes one per packet by its type.
 */
public interface MessageProcessor {
    void process(HashMap map);
}
