package tools.shell;

public class ShellException extends Exception {
    public ShellException(String message) { super(message); }
}
