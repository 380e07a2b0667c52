/*
 * Bounded FIFO of packets on a ConcurrentLinkedQueue: put appends under this object's monitor and
 * drops the oldest entry when over the cap, and take polls the head without blocking, giving null
 * when empty.
 */
package app.buffer;

import app.video.call.AppConfig;
import app.protocol.Packet;
import app.concurrent.BackgroundTaskRunner;
import app.concurrent.Logger;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DataQueue {
    public Queue<Packet> queue;
    public final int maxSize;

    public Logger logger ;

    public DataQueue() {
        queue = new ConcurrentLinkedQueue<Packet>();
        // Integer division; e.g. a product of 100 gives a cap of 20, and a zero product throws
        // ArithmeticException.
        maxSize = 2000 / (AppConfig.frameIntervalMs * AppConfig.framesPerPacket);
        logger = BackgroundTaskRunner.createLogger(DataQueue.class);

    }

    public synchronized void put(Packet packet) {
        if(queue.size() > maxSize){
            // Queue is full: drop the oldest packet.
            logger.d("poll a packet");
            queue.poll();

        }
        queue.offer(packet);
        if (queue.size() == 1) {
            notifyAll();
        }
    }

    public Packet take() {
        return queue.poll();
    }



}
