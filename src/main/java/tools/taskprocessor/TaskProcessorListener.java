package tools.taskprocessor;

/**
 * Is told, on the event dispatch thread, what happens in a TaskProcessor.
 */
public interface TaskProcessorListener {

    /**
     * A task did all its work.
     *
     * @param e the event, with the message of the task
     */
    void taskCompleted(TaskProcessorEvent e);

    /**
     * A task could not do its work.
     *
     * @param e the event, with the message of the task
     */
    void taskFailed(TaskProcessorEvent e);

    /**
     * A task ran out of time.
     *
     * @param e the event, with the message of the task
     */
    void taskTimeout(TaskProcessorEvent e);

    /**
     * A task was interrupted.
     *
     * @param e the event, with the message of the task
     */
    void taskInterrupt(TaskProcessorEvent e);

    /**
     * The processing was stopped; the remaining tasks are not run.
     *
     * @param e the event
     */
    void interrupted(TaskProcessorEvent e);

    /**
     * All tasks were run.
     *
     * @param e the event
     */
    void finished(TaskProcessorEvent e);
}
