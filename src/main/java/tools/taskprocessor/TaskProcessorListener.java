package tools.taskprocessor;

public interface TaskProcessorListener {
    void taskCompleted(TaskProcessorEvent e);
    void taskFailed(TaskProcessorEvent e);
    void taskTimeout(TaskProcessorEvent e);
    void taskInterrupt(TaskProcessorEvent e);
    void interrupted(TaskProcessorEvent e);
    void finished(TaskProcessorEvent e);
}
