package tools.console;

import javax.swing.JTextPane;

public class JTextPaneConsole extends JTextPane implements Console {
    public void println(String s) { throw new UnsupportedOperationException(); }
    public void append(String s) { throw new UnsupportedOperationException(); }
    public void printerr(String s) { throw new UnsupportedOperationException(); }
    public void appenderr(String s) { throw new UnsupportedOperationException(); }
    public void appendAction(String text, String command, JTextPaneConsoleAction action) { throw new UnsupportedOperationException(); }
}
