package tools.taskprocessor;

import javax.swing.JProgressBar;

import tools.console.Console;
import tools.math.interval.real.RealInterval;

/**
 * A piece of work a TaskProcessor runs: it works in a thread of its own after start and tells its
 * TaskListener once how it ended.
 */
public interface Task {

    /**
     * Starts the work in a thread of its own.
     */
    void start();

    /**
     * Stops the work; the task then tells its listener that it was interrupted.
     */
    void interrupt();

    /**
     * Skips the part of the work being done now, e.g. the command running for one problem.
     */
    void skipPart();

    /**
     * Sets the listener told how the task ended.
     *
     * @param tl the listener
     */
    void setTaskListener(TaskListener tl);

    /**
     * Sets the progress bar the task moves, and the part of it the task may use.
     *
     * @param pb the progress bar
     * @param pin the range of values of the bar given to the task
     */
    void setProgressBar(JProgressBar pb, RealInterval pin);

    /**
     * Sets the console the task writes to.
     *
     * @param con the console
     */
    void setConsole(Console con);

    /**
     * Sets whether the task keeps its output short.
     *
     * @param enabled true for short output
     */
    void setSilent(boolean enabled);

    /**
     * Sets whether the task writes debug output.
     *
     * @param enabled true for debug output
     */
    void setDebug(boolean enabled);

    /**
     * Returns the name of the task.
     *
     * @return the name
     */
    String getTaskName();

    /**
     * Returns a description of what the task works on.
     *
     * @return the description
     */
    String getArguments();
}
