/*
 * Holds what a TaskProcessor reports: the processor as source, and either a task's message or a
 * fixed closing text such as "All tasks processed.".
 */
package tools.taskprocessor;

import java.util.EventObject;

/**
 * Tells what happened in a TaskProcessor.
 */
public class TaskProcessorEvent extends EventObject {

    /** The message. */
    private String message;

    /**
     * Creates the event.
     *
     * @param source the task processor
     * @param message the message
     */
    public TaskProcessorEvent(Object source, String message) {
        // EventObject refuses a null source, so the processor must always be given.
        super(source);
        this.message = message;
    }

    /**
     * Returns the message.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }
}
