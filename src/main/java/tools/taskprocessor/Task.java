package tools.taskprocessor;

import javax.swing.JProgressBar;

import tools.console.Console;
import tools.math.interval.real.RealInterval;

public interface Task {
    void start();
    void interrupt();
    void skipPart();
    void setTaskListener(TaskListener tl);
    void setProgressBar(JProgressBar pb, RealInterval pin);
    void setConsole(Console con);
    void setSilent(boolean enabled);
    void setDebug(boolean enabled);
    String getTaskName();
    String getArguments();
}
