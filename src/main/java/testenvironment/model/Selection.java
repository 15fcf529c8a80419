package testenvironment.model;

import java.util.ArrayList;

import testenvironment.gui.ResultsPlot;
import testenvironment.results.SolverResultList;
import tools.taskprocessor.Task;

public class Selection {
    public void addLibName(String name) { throw new UnsupportedOperationException(); }
    public void removeLibName(String name) { throw new UnsupportedOperationException(); }
    public void addCritName(String name) { throw new UnsupportedOperationException(); }
    public void removeCritName(String name) { throw new UnsupportedOperationException(); }
    public void addSolverName(String name) { throw new UnsupportedOperationException(); }
    public void removeSolverName(String name) { throw new UnsupportedOperationException(); }
    public String[] getLibNames() { throw new UnsupportedOperationException(); }
    public String[] getCritNames() { throw new UnsupportedOperationException(); }
    public String[] getSolverNames() { throw new UnsupportedOperationException(); }
    public void addCommand(String c) { throw new UnsupportedOperationException(); }
    public void removeCommand(String c) { throw new UnsupportedOperationException(); }
    public String[] getCommands() { throw new UnsupportedOperationException(); }
    public void setSilentMode(boolean b) { throw new UnsupportedOperationException(); }
    public void setOverwriteResults(boolean b) { throw new UnsupportedOperationException(); }
    public void setDeleteMode(int mode) { throw new UnsupportedOperationException(); }
    public void setTestAllResults(boolean b) { throw new UnsupportedOperationException(); }
    public void setReferenceSolverName(String name) { throw new UnsupportedOperationException(); }
    public void setPaintPanel(ResultsPlot p) { throw new UnsupportedOperationException(); }
    public ArrayList<Task> getTasks() { throw new UnsupportedOperationException(); }
    public SolverResultList getSolverSummary() { throw new UnsupportedOperationException(); }
}
