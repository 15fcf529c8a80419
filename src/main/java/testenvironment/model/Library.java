package testenvironment.model;

import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JPanel;

public class Library {
    public Library(String name, String libRoot) { throw new UnsupportedOperationException(); }
    public String getLibName() { throw new UnsupportedOperationException(); }
    public String getLibDir() { throw new UnsupportedOperationException(); }
    public String getLibSolDir() { throw new UnsupportedOperationException(); }
    public ArrayList<Problem> getAllProblems() { throw new UnsupportedOperationException(); }
    public ArrayList<Problem> getProblemList(Criteria crit, Solver solver) { throw new UnsupportedOperationException(); }
    public String getInfo() { throw new UnsupportedOperationException(); }
    public void out(String s) { throw new UnsupportedOperationException(); }
    public void outerr(String s) { throw new UnsupportedOperationException(); }
    public JPanel getPanel() { throw new UnsupportedOperationException(); }
    public void addSaveButtonListener(ActionListener l) { throw new UnsupportedOperationException(); }
    public void addCancelButtonListener(ActionListener l) { throw new UnsupportedOperationException(); }
}
