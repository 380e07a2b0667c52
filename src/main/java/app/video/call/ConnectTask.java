/*
 * Callable that connects the shared chat client for a user. It stores the uid in the SDK config,
 * creates the ChatClient singleton under a class lock if none exists, attaches a ReconnectHandler
 * for auth results and connects. userId is recorded only when connect returns normally; otherwise
 * the call is cleared. It returns null.
 */
package app.video.call;

import app.chat.client.ChatClient;
import app.chat.client.SdkConfig;

import java.util.concurrent.Callable;

public class ConnectTask implements Callable {

    public final AppConfig client;
    public final String userId;

    public ConnectTask(AppConfig appConfig, String userId) {
        this.client = appConfig;
        this.userId = userId;
    }

    @Override
    public Object call() {
        SdkConfig config = client.sdkConfig;
        config.uid = userId;
        if (client.chatClient == null) {
            synchronized (ChatClient.class) {
                if (ChatClient.instance == null) {
                    ChatClient.instance = new ChatClient(config);
                }
                client.chatClient = ChatClient.instance;
            }
            // The handler is attached only when this AppConfig had no client yet, so a client that
            // is reused keeps the handler it already has.
            client.chatClient.authCallback = new ReconnectHandler(this);
        }
        try {
            client.chatClient.connect();
            client.userId = userId;
        } catch (Exception e) {
            e.printStackTrace();
            client.clearCall();
        }
        return null;
    }

}
