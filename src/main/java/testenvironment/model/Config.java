package testenvironment.model;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.JRootPane;

import tools.console.JTextPaneConsole;
import tools.console.JTextPaneConsoleAction;
import tools.latex.LatexFileCreator;
import tools.latex.LatexString;
import tools.shell.ShellCommand;

public final class Config {

    // ===================== settings, console, folders, lists, commands, results values =====================

    public static JTextPaneConsole getConsole() { throw new UnsupportedOperationException(); }
    public static void setConsoleIsShowing(boolean b) { throw new UnsupportedOperationException(); }
    public static void out(String s) { throw new UnsupportedOperationException(); }
    public static void outerr(String s) { throw new UnsupportedOperationException(); }
    public static void outerr(Exception e) { throw new UnsupportedOperationException(); }
    public static void append(String s) { throw new UnsupportedOperationException(); }
    public static void appendAction(String text, String command, JTextPaneConsoleAction action) { throw new UnsupportedOperationException(); }
    public static String getProperty(String key) { throw new UnsupportedOperationException(); }
    public static void setProperty(String key, String value) { throw new UnsupportedOperationException(); }
    public static void save() { throw new UnsupportedOperationException(); }
    public static boolean isDebug() { throw new UnsupportedOperationException(); }
    public static void setDebug(boolean b) { throw new UnsupportedOperationException(); }
    public static boolean isAutoFindLibs() { throw new UnsupportedOperationException(); }
    public static void setAutoFindLibs(boolean b) { throw new UnsupportedOperationException(); }
    public static String getReferencelSolver() { throw new UnsupportedOperationException(); }
    public static void setReferenceSolver(String name) { throw new UnsupportedOperationException(); }
    public static Dimension getMinScreenSize() { return new Dimension(800, 600); }
    public static Point getScreenPos() { throw new UnsupportedOperationException(); }
    public static Dimension getScreenDim() { throw new UnsupportedOperationException(); }
    public static Image getLogoImage() { throw new UnsupportedOperationException(); }
    public static String getLibDir() { throw new UnsupportedOperationException(); }
    public static String getSolverDir() { throw new UnsupportedOperationException(); }
    public static String getResultsDir() { throw new UnsupportedOperationException(); }
    public static String getExternalDir() { throw new UnsupportedOperationException(); }
    public static TreeSet<String> getLibs() { throw new UnsupportedOperationException(); }
    public static TreeSet<String> getLibsWithPostfix() { throw new UnsupportedOperationException(); }
    public static TreeSet<String> getSolvers() { throw new UnsupportedOperationException(); }
    public static TreeSet<String> getCrits() { throw new UnsupportedOperationException(); }
    public static ShellCommand getSolcheck() { throw new UnsupportedOperationException(); }
    public static ShellCommand getDaginfo() { throw new UnsupportedOperationException(); }
    public static ShellCommand getAmpl2Dag(String file) { throw new UnsupportedOperationException(); }
    public static ShellCommand getConverter(String name) { throw new UnsupportedOperationException(); }
    public static String getConverterExt(String name) { throw new UnsupportedOperationException(); }
    public static boolean hasValidAmplPath() { throw new UnsupportedOperationException(); }
    public static ShellCommand setProps(ShellCommand sc) { throw new UnsupportedOperationException(); }
    public static HashMap<String,String> getEnvironment() { throw new UnsupportedOperationException(); }
    public static int getDefaultTimeout() { throw new UnsupportedOperationException(); }
    public static double getRelativeErrorTreshold() { throw new UnsupportedOperationException(); }
    public static double parseDouble(String s) { throw new UnsupportedOperationException(); }
    public static String getLatexPageStyle() { throw new UnsupportedOperationException(); }
    public static LatexString getLatexTableLegend() { throw new UnsupportedOperationException(); }
    public static LatexFileCreator getLatexFileCreator() { throw new UnsupportedOperationException(); }
    public static String getPdfViewer() { throw new UnsupportedOperationException(); }
    public static String getPlotSaveExtension() { throw new UnsupportedOperationException(); }
    public static boolean isValidPlotSaveExtension(String ext) { throw new UnsupportedOperationException(); }
    public static Dimension getPlotSaveResolution() { throw new UnsupportedOperationException(); }

    // ===================== libraries and criteria: load, save, delete =====================

    public static Library loadLib(String name) { throw new UnsupportedOperationException(); }

    public static void saveLib(Library lib, Library old) throws LibraryException { throw new UnsupportedOperationException(); }

    public static boolean delLib(String name, JFrame f) { throw new UnsupportedOperationException(); }

    public static Criteria loadCrit(String name) { throw new UnsupportedOperationException(); }

    public static boolean saveCrit(Criteria c, JFrame f) { throw new UnsupportedOperationException(); }

    public static boolean delCrit(String name, JFrame f) { throw new UnsupportedOperationException(); }

    // ===================== solvers: load, save, delete =====================

    public static Solver loadSolver(String name) { throw new UnsupportedOperationException(); }

    public static boolean saveSolver(Solver s, JFrame f) { throw new UnsupportedOperationException(); }

    public static boolean delSolver(String name, JFrame f) { throw new UnsupportedOperationException(); }

    // ===================== dialogs and tests =====================

    public static void edit(JRootPane root) { throw new UnsupportedOperationException(); }

    public static void editProblemSolutionTableConfig(JRootPane root) { throw new UnsupportedOperationException(); }

    public static void viewDag(JFrame f, String path) throws FileNotFoundException { throw new UnsupportedOperationException(); }

    public static double getShekel5TestResult(boolean b) { throw new UnsupportedOperationException(); }
}
