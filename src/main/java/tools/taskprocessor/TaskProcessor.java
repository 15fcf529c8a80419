package tools.taskprocessor;

import java.util.ArrayList;

import javax.swing.JProgressBar;

import tools.console.Console;

public class TaskProcessor {
    public TaskProcessor(Console con, JProgressBar pb, ArrayList<Task> tasks) { throw new UnsupportedOperationException(); }
    public void setTaskProcessorListener(TaskProcessorListener l) { throw new UnsupportedOperationException(); }
    public void start() { throw new UnsupportedOperationException(); }
    public void stop() { throw new UnsupportedOperationException(); }
    public void skipTaskPart() { throw new UnsupportedOperationException(); }
}
