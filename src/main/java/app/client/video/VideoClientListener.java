package app.client.video;

/**
 * Connection events. VideoClient forwards each one to every registered listener.
 */
public interface VideoClientListener{

    /**
     *  Connection connected, and ready to send message to target
     */
     void onConnected();

    /**
     * Connection disconnected
     */
     void onDisconnected();

    /**
     * Called when receive message from target
     * @param object the object decoded from stream
     */
     void onMessage(Object object);

    /**
     * Connection has error occurred
     * @param throwable exception
     */
     void onError(Throwable throwable);


}
