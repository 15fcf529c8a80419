package tools.taskprocessor;

import java.util.EventObject;

public class TaskEvent extends EventObject {
    public TaskEvent(Object source, String message) { super(source); }
}
