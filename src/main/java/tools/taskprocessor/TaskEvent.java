/*
 * Holds the ending a task reports: the task itself as the event source and its message. The
 * TaskProcessor reads this message and passes it on in its own event.
 */
package tools.taskprocessor;

import java.util.EventObject;

/**
 * Tells how a task ended.
 */
public class TaskEvent extends EventObject {

    /** The message of the task. */
    private String message;

    /**
     * Creates the event.
     *
     * @param source the task
     * @param message the message of the task, may be empty
     */
    public TaskEvent(Object source, String message) {
        // EventObject refuses a null source, so every event must name the task it comes from.
        super(source);
        this.message = message;
    }

    /**
     * Returns the message of the task.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }
}
