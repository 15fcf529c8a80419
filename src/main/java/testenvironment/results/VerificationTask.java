package testenvironment.results;

import java.util.ArrayList;

import javax.swing.JProgressBar;

import testenvironment.gui.ResultsPlot;
import testenvironment.model.Criteria;
import testenvironment.model.Library;
import testenvironment.model.Solver;
import tools.console.Console;
import tools.math.interval.real.RealInterval;
import tools.taskprocessor.Task;
import tools.taskprocessor.TaskListener;

public class VerificationTask implements Runnable, Task {
    public VerificationTask(ArrayList<Library> libs, ArrayList<Criteria> crits, ArrayList<Solver> solvers, boolean testAll, ResultsPlot plot) { throw new UnsupportedOperationException(); }
    public SolverResultList getSolverSummary() { throw new UnsupportedOperationException(); }
    public void run() { throw new UnsupportedOperationException(); }
    public void start() { throw new UnsupportedOperationException(); }
    public void interrupt() { throw new UnsupportedOperationException(); }
    public void skipPart() { throw new UnsupportedOperationException(); }
    public void setTaskListener(TaskListener tl) { throw new UnsupportedOperationException(); }
    public void setProgressBar(JProgressBar pb, RealInterval pin) { throw new UnsupportedOperationException(); }
    public void setConsole(Console con) { throw new UnsupportedOperationException(); }
    public void setSilent(boolean enabled) { throw new UnsupportedOperationException(); }
    public void setDebug(boolean enabled) { throw new UnsupportedOperationException(); }
    public String getTaskName() { throw new UnsupportedOperationException(); }
    public String getArguments() { throw new UnsupportedOperationException(); }
}
