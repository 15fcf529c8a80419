package tools.shell;

public class Shell {
    public void setTimeout(long timeout) { throw new UnsupportedOperationException(); }
    public void exec(ShellCommand sc) throws ShellException { throw new UnsupportedOperationException(); }
    public void start() { throw new UnsupportedOperationException(); }
}
