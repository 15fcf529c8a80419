package testenvironment.model;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JPanel;

import tools.shell.ShellCommand;
import tools.shell.ShellException;

public class Solver {
    public Solver(String solverDir, String name, String cfgFile) { throw new UnsupportedOperationException(); }
    public String getSolverName() { throw new UnsupportedOperationException(); }
    public String getSolverPath() { throw new UnsupportedOperationException(); }
    public String getLanguagePath() { throw new UnsupportedOperationException(); }
    public String getInputExt() { throw new UnsupportedOperationException(); }
    public String getOutputExt() { throw new UnsupportedOperationException(); }
    public String getStrategy() { throw new UnsupportedOperationException(); }
    public ShellCommand getCommand(String command) throws ShellException { throw new UnsupportedOperationException(); }
    public String getScriptDir() { throw new UnsupportedOperationException(); }
    public HashMap<String,String> getEnvironment() { throw new UnsupportedOperationException(); }
    public String getSolverResDir() { throw new UnsupportedOperationException(); }
    public String getCurrentSolverResDirForLib(String libname) { throw new UnsupportedOperationException(); }
    public String getSolverInputFileDirForLib(String libname) { throw new UnsupportedOperationException(); }
    public ArrayList<String> getAllSolverResDirsForlLib(String libname) { throw new UnsupportedOperationException(); }
    public JPanel getPanel() { throw new UnsupportedOperationException(); }
    public void addSaveButtonListener(ActionListener l) { throw new UnsupportedOperationException(); }
    public void addCancelButtonListener(ActionListener l) { throw new UnsupportedOperationException(); }
}
