package tasks;

/**
 * Handed to Task.call by callers that may cancel; no caller here cancels yet.
 */
public class CancellationToken {
}
