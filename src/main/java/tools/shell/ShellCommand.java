package tools.shell;

import java.util.Map;

public class ShellCommand {
    public ShellCommand(String line) { throw new UnsupportedOperationException(); }
    public void addArgs(String[] args) { throw new UnsupportedOperationException(); }
    public boolean contains(String s) { throw new UnsupportedOperationException(); }
    public int find(String pattern) { throw new UnsupportedOperationException(); }
    public String getArg(int i) { throw new UnsupportedOperationException(); }
    public void setArg(int i, String arg) { throw new UnsupportedOperationException(); }
    public String getCommand() { throw new UnsupportedOperationException(); }
    public ShellCommand replace(String key, String value) { throw new UnsupportedOperationException(); }
    public void addEnvironment(Map<String,String> env) throws ShellException { throw new UnsupportedOperationException(); }
    public ShellCommandResult execute() throws ShellException, InterruptedException { throw new UnsupportedOperationException(); }
    public void stopExecution() { throw new UnsupportedOperationException(); }
}
