package app.callback;

/**
 * What a connect attempt hands to the connection, to be told back when the attempt fails.
 */
public interface SessionContext {
}
