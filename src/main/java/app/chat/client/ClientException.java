package app.chat.client;

/**
 * A chat request that failed or was refused; the message, when there is one, says which.
 */
public class ClientException extends RuntimeException {
    public ClientException() {
        super();
    }

    public ClientException(String message) {
        super(message);
    }
}
