package tools.console;

public interface JTextPaneConsoleAction {
    void execute(String command);
}
