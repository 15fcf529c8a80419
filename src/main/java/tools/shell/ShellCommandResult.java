package tools.shell;

public class ShellCommandResult {
    public int getExitCode() { throw new UnsupportedOperationException(); }
    public String getOutputString() { throw new UnsupportedOperationException(); }
    public String getErrorString() { throw new UnsupportedOperationException(); }
}
