package testenvironment.gui;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JPanel;

import testenvironment.results.ProblemSolutionList;

public class ResultsPlot extends JPanel {
    public void addZoomListener(ActionListener l) { throw new UnsupportedOperationException(); }
    public void showTitle(boolean b) { throw new UnsupportedOperationException(); }
    public void selectLibrary(String lib) { throw new UnsupportedOperationException(); }
    public void savePlot(String fname, Dimension d) throws IOException { throw new UnsupportedOperationException(); }
    public void setResults(TreeMap<String, ArrayList<ProblemSolutionList>> results) { throw new UnsupportedOperationException(); }
    public void savePerfPlotData(String fname) throws IOException { throw new UnsupportedOperationException(); }
}
