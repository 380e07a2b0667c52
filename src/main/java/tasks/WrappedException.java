package tasks;

/**
 * Carries a checked exception, such as an executor's refusal, as a task's error.
 */
public class WrappedException extends RuntimeException {
    public WrappedException(Exception cause) {
        super(cause);
    }
}
