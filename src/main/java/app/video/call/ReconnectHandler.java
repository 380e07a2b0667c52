/*
 * Auth callback for the chat client: every successful authentication resets the retry count.
 * Unless the user logged out manually, it also marks AppConfig connected and logged in and
 * notifies the SDK listener.
 */
package app.video.call;

import app.chat.client.ChatClient;

public class ReconnectHandler extends ChatClient.AuthCallback {
    public final ConnectTask task;

    public ReconnectHandler(ConnectTask connectTask) {
        this.task = connectTask;
    }

    @Override
    public void onAuthenticated() {
        task.client.retryCount.set(0);
        if(!task.client.manualLogout){
            AppConfig.setConnected(task.client, true);
            AppConfig.setLoggedIn(task.client, true);
            task.client.chatSDKListener.connect();
        }
    }

}
