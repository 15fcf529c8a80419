package tools.console;

/**
 * What is done when a text appended with JTextPaneConsole.appendAction is clicked.
 */
public interface JTextPaneConsoleAction {

    /**
     * Runs the action.
     *
     * @param command the command given with the clicked text
     */
    void execute(String command);
}
