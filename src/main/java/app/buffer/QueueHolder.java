/*
 * Lazily created singleton that owns three separate DataQueues, each built when the holder is
 * constructed and shared by every caller of getInstance.
 */
package app.buffer;

public class QueueHolder {
    public static QueueHolder  instance;
    public static QueueHolder getInstance() {
        if (instance == null)
            instance = new QueueHolder();
        return instance;
    }
    public QueueHolder() {}

    public DataQueue capturedAudio = new DataQueue();
    public DataQueue secondQueue = new DataQueue();
    public DataQueue thirdQueue = new DataQueue();
}
