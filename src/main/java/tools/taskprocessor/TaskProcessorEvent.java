package tools.taskprocessor;

public class TaskProcessorEvent {
    public String getMessage() { throw new UnsupportedOperationException(); }
}
