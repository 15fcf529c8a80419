package tools.taskprocessor;

public interface TaskListener {
    void taskCompleted(TaskEvent e);
    void taskFailed(TaskEvent e);
    void taskInterrupt(TaskEvent e);
}
