/*
 * Timer task that sends a heartbeat for the current room through the chat client; failures are
 * only printed, so the exception never escapes into the Timer thread and the timer keeps running.
 */
package app.video.call;

import java.util.TimerTask;

public class HeartbeatTask extends TimerTask {
    public final AppConfig client;

    public HeartbeatTask(AppConfig appConfig) {
        this.client = appConfig;
    }

    @Override
    public void run() {
        try {
            client.chatClient.heart(client.room.getRoomId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
