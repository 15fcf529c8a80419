/*
 * Signals that a ShellCommand cannot be prepared or launched, or that its environment is invalid.
 */
package tools.shell;

/**
 * Thrown when a command cannot be prepared or started.
 */
public class ShellException extends Exception {

    /**
     * Creates the exception.
     *
     * @param message what went wrong
     */
    public ShellException(String message) {
        super(message);
    }
}
