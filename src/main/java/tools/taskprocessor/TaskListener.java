package tools.taskprocessor;

/**
 * Is told how a task ended.
 */
public interface TaskListener {

    /**
     * The task did all its work.
     *
     * @param e the event
     */
    void taskCompleted(TaskEvent e);

    /**
     * The task could not do its work.
     *
     * @param e the event, its message tells why
     */
    void taskFailed(TaskEvent e);

    /**
     * The task was interrupted.
     *
     * @param e the event
     */
    void taskInterrupt(TaskEvent e);
}
