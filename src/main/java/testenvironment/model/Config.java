package testenvironment.model;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.JRootPane;

import tools.MyUtils;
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

    /** The name of the configuration file in a solver directory. */
    private static final String SOLVERCFG = "solver.cfg";

    /**
     * Loads a solver from its configuration file in the solver directory.
     * @param name The solver name.
     * @return The solver, or null when it has no configuration file.
     */
    public static Solver loadSolver(String name) {
        if (name == null || !new File(getSolverDir() + MyUtils.getFileSep() + name, SOLVERCFG).isFile()) {
            return null;
        }
        return new Solver(getSolverDir(), name, SOLVERCFG);
    }

    /**
     * Writes the configuration file of a solver; the directory of a new solver is created.
     * @param s The solver.
     * @param f The main window.
     * @return true when the configuration was written.
     */
    public static boolean saveSolver(Solver s, JFrame f) {
        if (s.getSolverName().length() == 0) {
            outerr("The solver name is missing, the solver is not saved!");
            return false;
        }
        File dir = new File(s.getScriptDir());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            outerr("Could not create the solver directory " + dir.getPath() + "!");
            return false;
        }
        try (OutputStream os = new FileOutputStream(new File(dir, SOLVERCFG))) {
            s.getProperties().store(os, "Solver " + s.getSolverName());
        } catch (IOException ex) {
            outerr(ex);
            return false;
        }
        out("Solver " + s.getSolverName() + " saved.");
        return true;
    }

    /**
     * Deletes the configuration file of a solver after asking the user; other files of the
     * solver are kept.
     * @param name The solver name.
     * @param f The main window.
     * @return true when the configuration was deleted.
     */
    public static boolean delSolver(String name, JFrame f) {
        if (!MyUtils.confirm(f, "Delete solver", "Do you want to delete the solver " + name + "?")) {
            return false;
        }
        File cfg = new File(getSolverDir() + MyUtils.getFileSep() + name, SOLVERCFG);
        if (!cfg.delete()) {
            outerr("Could not delete " + cfg.getPath() + "!");
            return false;
        }
        out("Solver " + name + " deleted.");
        return true;
    }

    // ===================== dialogs and tests =====================

    public static void edit(JRootPane root) { throw new UnsupportedOperationException(); }

    public static void editProblemSolutionTableConfig(JRootPane root) { throw new UnsupportedOperationException(); }

    public static void viewDag(JFrame f, String path) throws FileNotFoundException { throw new UnsupportedOperationException(); }

    public static double getShekel5TestResult(boolean b) { throw new UnsupportedOperationException(); }
}
