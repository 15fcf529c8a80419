/*
 * Keeps the program's settings and everything derived from them in one static class.
 * TestEnvironment.cfg is read once when the class is first used, and getProperty falls back to the
 * defaults in VARIABLES for keys the file does not set. The other getters build on getProperty:
 * folders, libraries, solvers and criteria found by scanning those folders, command lines with
 * %<NAME>% placeholders filled by setProps, and profile and table options. Output goes through
 * out, outerr and append, which write to the console once setConsoleIsShowing(true) has been
 * called and to the standard streams before that. The dialogs change settings in memory and call
 * save to write the file.
 */
package testenvironment.model;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import tools.MyUtils;
import tools.console.JTextPaneConsole;
import tools.console.JTextPaneConsoleAction;
import tools.latex.LatexFileCreator;
import tools.latex.LatexString;
import tools.math.MathTools;
import tools.shell.ShellCommand;

/**
 * The configuration of the Test Environment: the settings file of the working directory with its
 * variables, the folders and the lists of libraries, solvers and criteria found there, the command
 * lines of the outside programs and the output console.
 */
public final class Config {

    // ===================== settings, console, folders, lists, commands, results values =====================

    /** The settings file, in the working directory. */
    private static final String CFGFILE = "TestEnvironment.cfg";

    /** The file that marks a folder of the library root as a configured library. */
    private static final String LIBCFG = "library.cfg";

    /** The configuration file of a solver in its folder. */
    private static final String SOLVERCFG = "solver.cfg";

    /** The extension of the criteria files. */
    private static final String CRITEXT = ".crit";

    /** The Config variables with their defaults, in the order the Variables dialog shows them. */
    private static final String[][] VARIABLES = {
        {"LIBDIR", "libs"},
        {"SOLVERDIR", "solvers"},
        {"RESULTSDIR", "results"},
        {"CRITDIR", "criteria"},
        {"EXTERNALDIR", "external"},
        {"AMPLPATH", ""},
        {"PDFVIEWER", ""},
        {"DEFAULTTIMEOUT", "60"},
        {"SOLCHECK", "%<EXTERNALDIR>%/solcheck"},
        {"DAGINFO", "%<EXTERNALDIR>%/daginfo"},
        {"AMPL2DAG", "%<AMPLPATH>% %<FILE>%"},
        {"RELERRTHRESHOLD", "1"},
        {"LATEXPAGESTYLE", "\\setlength{\\textwidth}{18cm}\\setlength{\\oddsidemargin}{-1cm}"
                + "\\setlength{\\textheight}{24cm}\\setlength{\\topmargin}{-1.5cm}"},
        {"LATEXLEGEND", "\\par\\medskip{\\bf Legend.} Solution status: G global, L local, I infeasible,"
                + " TL/TU local/unresolved at the time limit, U unresolved, X no result."
                + " Test status: C correct, F? wrongly feasible, E/H easy/hard location,"
                + " G+/G- global optimum found/not found, F+/F- feasible point found/not found,"
                + " B best known solution, G!/G? global claim right/wrong, I!/I? infeasibility claim right/wrong,"
                + " L? local point missed; acc accepted, wrong not accepted."},
        {"PLOTSAVEEXT", "png"},
        {"PLOTSAVERES", "800x600"},
        {"PROFILECRITERION", "time"},
        {"PROFILESCALE", ""},
        {"PROFILEFAILFACTOR", "2"},
        {"PROFILELOGBASE", "0"},
        {"TABLE_N", "true"},
        {"TABLE_M", "true"},
        {"TABLE_FBEST", "true"},
        {"TABLE_OBJ", "true"},
        {"TABLE_STATUS", "true"},
        {"TABLE_TIME", "true"},
        {"TABLE_SPLITS", "true"},
        {"TABLE_CHKERR", "true"},
        {"TABLE_TESTSTATUS", "true"}
    };

    /** The settings read from the settings file. */
    private static Properties props = new Properties();

    /** The output console of the program. */
    private static JTextPaneConsole console;

    /** Whether the console is shown; until then the output goes to the standard streams. */
    private static boolean consoleIsShowing = false;

    static {
        // This runs once at class initialisation. A missing file leaves props empty, so every
        // variable takes its default. A read error is printed to the standard error stream,
        // because the console is not shown yet.
        File f = new File(CFGFILE);
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                props.load(in);
            } catch (IOException ex) {
                System.err.println("Cannot read " + CFGFILE + ": " + ex.getMessage());
            }
        }
    }

    /**
     * Returns the output console of the program.
     *
     * @return the console
     */
    public static synchronized JTextPaneConsole getConsole() {
        // The console is created on first use. Synchronizing keeps threads from creating two
        // consoles.
        if (console == null) {
            console = new JTextPaneConsole();
        }
        return console;
    }

    /**
     * Tells whether the console is shown; while it is not, the output goes to the standard streams.
     *
     * @param b true when the console is shown
     */
    public static void setConsoleIsShowing(boolean b) {
        // Only this flag decides the output target, so callers must set it once the console is
        // actually visible.
        consoleIsShowing = b;
    }

    /**
     * Prints a line.
     *
     * @param s the line
     */
    public static void out(String s) {
        if (consoleIsShowing) {
            getConsole().println(s);
        } else {
            System.out.println(s);
        }
    }

    /**
     * Prints an error line.
     *
     * @param s the line
     */
    public static void outerr(String s) {
        if (consoleIsShowing) {
            getConsole().printerr(s);
        } else {
            System.err.println(s);
        }
    }

    /**
     * Prints the message of an exception as an error line.
     *
     * @param e the exception
     */
    public static void outerr(Exception e) {
        // Some exceptions have no message; then the class name and other details from toString are
        // printed instead of "null".
        outerr(e.getMessage() != null ? e.getMessage() : e.toString());
    }

    /**
     * Appends a text to the current line.
     *
     * @param s the text
     */
    public static void append(String s) {
        if (consoleIsShowing) {
            getConsole().append(s);
        } else {
            System.out.print(s);
        }
    }

    /**
     * Appends a text that runs an action with the given command when it is clicked on the console.
     *
     * @param text the text shown
     * @param command the command handed to the action
     * @param action the action
     */
    public static void appendAction(String text, String command, JTextPaneConsoleAction action) {
        if (consoleIsShowing) {
            getConsole().appendAction(text, command, action);
        } else {
            // Without the console the clickable action cannot exist, so only its text is printed
            // and the command is dropped.
            System.out.print(text);
        }
    }

    /**
     * Returns a setting, or the default of a Config variable when it is not set.
     *
     * @param key the name of the setting
     * @return the value, null when neither set nor a variable
     */
    public static String getProperty(String key) {
        String value = props.getProperty(key);
        if (value == null) {
            // The defaults are used only when the settings file lacks the key, so an empty stored
            // value still overrides a default.
            for (String[] var : VARIABLES) {
                if (var[0].equals(key)) {
                    value = var[1];
                }
            }
        }
        // Keys that are neither stored nor Config variables, such as DEBUG or CONVERTER_ names,
        // give null here.
        return value;
    }

    /**
     * Sets a setting; save writes it to the settings file.
     *
     * @param key the name of the setting
     * @param value the value
     */
    public static void setProperty(String key, String value) {
        // The change lives only in memory until save is called.
        props.setProperty(key, value);
    }

    /**
     * Writes the settings to the settings file.
     */
    public static void save() {
        try (OutputStream out = new FileOutputStream(CFGFILE)) {
            // Only the explicitly stored settings are written. Defaults that were never set stay
            // out of the file and keep following VARIABLES.
            props.store(out, "Test Environment settings");
        } catch (IOException ex) {
            outerr("Cannot write " + CFGFILE + ": " + ex.getMessage());
        }
    }

    public static boolean isDebug() {
        // DEBUG has no default, so an unset value gives null, which parseBoolean turns into false.
        return Boolean.parseBoolean(getProperty("DEBUG"));
    }

    public static void setDebug(boolean b) {
        setProperty("DEBUG", "" + b);
    }

    public static boolean isAutoFindLibs() {
        // AUTOFINDLIBS also has no default, so auto-find stays off until it is set to "true".
        return Boolean.parseBoolean(getProperty("AUTOFINDLIBS"));
    }

    public static void setAutoFindLibs(boolean b) {
        setProperty("AUTOFINDLIBS", "" + b);
    }

    public static String getReferenceSolver() {
        return getProperty("REFERENCESOLVER");
    }

    /**
     * Sets the reference solver; a null name (nothing selected) changes nothing.
     *
     * @param name the solver name
     */
    public static void setReferenceSolver(String name) {
        if (name != null) {
            setProperty("REFERENCESOLVER", name);
        }
    }

    public static Dimension getMinScreenSize() {
        // The minimum window size is fixed and not read from the settings.
        return new Dimension(800, 600);
    }

    /**
     * Returns the position of the main window at the last exit.
     *
     * @return the position, null when unknown
     */
    public static Point getScreenPos() {
        try {
            // These keys have no defaults; when either is missing, parseInt(null) throws
            // NumberFormatException and the position is reported as unknown.
            return new Point(Integer.parseInt(getProperty("GUI_mainF.x")), Integer.parseInt(getProperty("GUI_mainF.y")));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Returns the size of the main window at the last exit.
     *
     * @return the size, null when unknown
     */
    public static Dimension getScreenDim() {
        try {
            // As with the position, a missing or non-numeric width or height gives null instead of
            // a size.
            return new Dimension(Integer.parseInt(getProperty("GUI_mainF.width")),
                    Integer.parseInt(getProperty("GUI_mainF.height")));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    public static Image getLogoImage() {
        // A new image is returned on every call: a 32 by 32 ARGB image with nothing drawn into it.
        return new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
    }

    public static String getLibDir() {
        return getProperty("LIBDIR");
    }

    public static String getSolverDir() {
        return getProperty("SOLVERDIR");
    }

    public static String getResultsDir() {
        return getProperty("RESULTSDIR");
    }

    public static String getExternalDir() {
        return getProperty("EXTERNALDIR");
    }

    /**
     * Returns the configured libraries: the folders of the library root that hold library.cfg.
     *
     * @return the library names
     */
    public static TreeSet<String> getLibs() {
        // Auto-found folders are always left out, whatever AUTOFINDLIBS says.
        return findLibs(false);
    }

    /**
     * Returns the configured libraries and, with auto-find on, the folders holding problems but no
     * configuration, the latter with a trailing "+".
     *
     * @return the library names
     */
    public static TreeSet<String> getLibsWithPostfix() {
        // The "+" suffix lets callers tell an unconfigured folder from a configured library;
        // loadLib expects the name without it.
        return findLibs(isAutoFindLibs());
    }

    // lists the library folders, with the unconfigured candidates when asked
    private static TreeSet<String> findLibs(boolean candidates) {
        TreeSet<String> libs = new TreeSet<String>();
        for (File d : listFiles(getLibDir())) {
            // A folder with library.cfg is always listed plainly, even when it also holds
            // problems. A plain file never holds library.cfg and is skipped.
            if (new File(d, LIBCFG).exists()) {
                libs.add(d.getName());
            } else if (candidates && d.isDirectory()) {
                // Only .dag and .mod files count as problems. A folder with neither, and no
                // library.cfg, is not listed.
                String[] probs = d.list((dir, n) -> n.endsWith(".dag") || n.endsWith(".mod"));
                if (probs != null && probs.length > 0) {
                    libs.add(d.getName() + "+");
                }
            }
        }
        return libs;
    }

    /**
     * Returns the solvers: the folders of the solver root that hold solver.cfg.
     *
     * @return the solver names
     */
    public static TreeSet<String> getSolvers() {
        TreeSet<String> solvers = new TreeSet<String>();
        for (File d : listFiles(getSolverDir())) {
            // A solver folder without solver.cfg is not listed, so deleting that file alone
            // removes the solver from the list.
            if (new File(d, SOLVERCFG).exists()) {
                solvers.add(d.getName());
            }
        }
        return solvers;
    }

    /**
     * Returns the criteria: the criteria files of the criteria folder, without extension.
     *
     * @return the criteria names
     */
    public static TreeSet<String> getCrits() {
        TreeSet<String> crits = new TreeSet<String>();
        for (File f : listFiles(getProperty("CRITDIR"))) {
            String n = f.getName();
            if (f.isFile() && n.endsWith(CRITEXT)) {
                // The extension is cut off, so "easy.crit" is listed as "easy"; folders and files
                // with other extensions are skipped.
                crits.add(n.substring(0, n.length() - CRITEXT.length()));
            }
        }
        return crits;
    }

    // the files of a folder, none when it is missing
    private static File[] listFiles(String dir) {
        File[] files = new File(dir).listFiles();
        // listFiles gives null for a missing folder or a plain file. An empty array lets the
        // callers loop without checks.
        return files != null ? files : new File[0];
    }

    public static ShellCommand getSolcheck() {
        return getCommand("SOLCHECK");
    }

    public static ShellCommand getDaginfo() {
        return getCommand("DAGINFO");
    }

    /**
     * Returns the command line that makes a dag file of an AMPL model.
     *
     * @param file the model, put in place of %&lt;FILE&gt;%
     * @return the command, null when not set
     */
    public static ShellCommand getAmpl2Dag(String file) {
        ShellCommand sc = getCommand("AMPL2DAG");
        // FILE is not a Config variable, so setProps would never replace it; it is filled here.
        // With the default line, "%<AMPLPATH>% model.mod" remains for setProps to complete.
        return sc != null ? sc.replace("%<FILE>%", file) : null;
    }

    public static ShellCommand getConverter(String name) {
        // Converters exist only as stored CONVERTER_<name> settings; an unknown name gives null
        // through getCommand.
        return getCommand("CONVERTER_" + name);
    }

    public static String getConverterExt(String name) {
        return getProperty("CONVERTEREXT_" + name);
    }

    // a command line variable, null when it is not set
    private static ShellCommand getCommand(String key) {
        String line = getProperty(key);
        // An unset or blank command counts as not configured, so callers get null instead of an
        // empty command.
        if (line == null || line.trim().isEmpty()) {
            return null;
        }
        return new ShellCommand(line);
    }

    public static boolean hasValidAmplPath() {
        // With the default empty AMPLPATH the file is not a plain file, so the check is false.
        File f = new File(getProperty("AMPLPATH"));
        return f.isFile() && f.canExecute();
    }

    /**
     * Replaces every %&lt;NAME&gt;% whose NAME is a Config variable by its value. Values may refer to
     * other variables, so it repeats while anything changes.
     *
     * @param sc the command
     * @return the command with the variables replaced
     */
    public static ShellCommand setProps(ShellCommand sc) {
        // Stored keys are included as well as the defaults, so user-added variables such as
        // CONVERTER_ or ENV_ names can also be referenced. Every name in this set has a non-null
        // value.
        TreeSet<String> names = new TreeSet<String>(props.stringPropertyNames());
        for (String[] var : VARIABLES) {
            names.add(var[0]);
        }
        String before;
        int depth = 0;
        // DAGINFO's default "%<EXTERNALDIR>%/daginfo" becomes "external/daginfo" in the first
        // round, and the second round changes nothing, so the loop ends. Values that refer to each
        // other in a cycle stop after 10 rounds.
        do {
            before = sc.getCommand();
            for (String name : names) {
                sc = sc.replace("%<" + name + ">%", getProperty(name));
            }
        } while (!sc.getCommand().equals(before) && ++depth < 10);
        return sc;
    }

    /**
     * Returns the environment for the commands: the ENV_&lt;NAME&gt; settings.
     *
     * @return NAME to value
     */
    public static HashMap<String,String> getEnvironment() {
        HashMap<String,String> env = new HashMap<String,String>();
        for (String key : props.stringPropertyNames()) {
            // Only stored ENV_ settings count, so ENV_PATH sets the variable PATH; there are no
            // default environment entries.
            if (key.startsWith("ENV_")) {
                env.put(key.substring("ENV_".length()), props.getProperty(key));
            }
        }
        return env;
    }

    public static int getDefaultTimeout() {
        // This throws NumberFormatException when DEFAULTTIMEOUT is not a whole number; surrounding
        // spaces are trimmed first.
        return Integer.parseInt(getProperty("DEFAULTTIMEOUT").trim());
    }

    public static double getRelativeErrorThreshold() {
        return parseDouble(getProperty("RELERRTHRESHOLD"));
    }

    /**
     * Reads a number as the result files write it, infinities included.
     *
     * @param s the text
     * @return the number
     * @throws NumberFormatException if it is no number
     */
    public static double parseDouble(String s) {
        // Going through MathTools lets infinities written in result files be read as well as
        // ordinary numbers.
        return MathTools.parseDouble(s);
    }

    public static String getLatexPageStyle() {
        return getProperty("LATEXPAGESTYLE");
    }

    public static LatexString getLatexTableLegend() {
        return new LatexString(getProperty("LATEXLEGEND"));
    }

    public static LatexFileCreator getLatexFileCreator() {
        return new LatexFileCreator();
    }

    /**
     * Returns the PDF viewer command.
     *
     * @return the command, null when none is set
     */
    public static String getPdfViewer() {
        String viewer = getProperty("PDFVIEWER");
        // PDFVIEWER defaults to "", so the value is never null here; blank means no viewer is
        // configured.
        return viewer.trim().isEmpty() ? null : viewer;
    }

    public static String getPlotSaveExtension() {
        return getProperty("PLOTSAVEEXT");
    }

    /**
     * Tells whether an image of that extension can be written.
     *
     * @param ext the extension
     * @return true when ImageIO writes it
     */
    public static boolean isValidPlotSaveExtension(String ext) {
        // The comparison is exact, so the extension must match a suffix from ImageIO's list
        // character for character.
        return Arrays.asList(ImageIO.getWriterFileSuffixes()).contains(ext);
    }

    /**
     * Returns the size of the saved plot image, written as WIDTHxHEIGHT.
     *
     * @return the size
     */
    public static Dimension getPlotSaveResolution() {
        // Lower-casing accepts "800X600" as well as "800x600", and trimming allows spaces around
        // the numbers. Non-numeric parts throw NumberFormatException.
        String[] wh = getProperty("PLOTSAVERES").toLowerCase().split("x");
        return new Dimension(Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim()));
    }

    // ===================== libraries and criteria: load, save, delete =====================

    /**
     * Loads a library of the library root.
     *
     * @param name the library name, without the "+" of an auto-found library
     * @return the library, null when its folder is missing
     */
    public static Library loadLib(String name) {
        // The Library is created before the check so that its getLibDir gives the folder to test.
        Library lib = new Library(name, getLibDir());
        if (!new File(lib.getLibDir()).isDirectory()) {
            outerr("The folder of the library " + name + " is missing!");
            return null;
        }
        return lib;
    }

    /**
     * Saves a library: a new library gets its folder and its library.cfg, a changed name renames the
     * folder, and an auto-found library gets its library.cfg.
     *
     * @param lib the library with the edited values
     * @param old the library before editing, null for a new library
     * @throws LibraryException if the name is empty or taken, or the folder cannot be made
     */
    public static void saveLib(Library lib, Library old) throws LibraryException {
        String name = lib.getLibName();
        if (name == null || name.isEmpty()) {
            throw new LibraryException("The library name is empty!");
        }
        File dir = new File(lib.getLibDir());
        // The folder has to be made or moved only for a new library or a changed name, and the
        // target folder must not exist yet in either case. Saving an unchanged name goes straight
        // to library.cfg.
        if (old == null || !old.getLibName().equals(name)) {
            if (dir.exists()) {
                throw new LibraryException("The library name " + name + " is already taken!");
            }
            if (old == null) {
                if (!dir.mkdirs()) {
                    throw new LibraryException("The folder " + dir.getPath() + " cannot be created!");
                }
            } else if (!new File(old.getLibDir()).renameTo(dir)) {
                throw new LibraryException("The library " + old.getLibName() + " cannot be renamed to " + name + "!");
            }
        }
        File cfg = new File(dir, LIBCFG);
        try {
            // createNewFile does nothing when library.cfg already exists, so saving an existing
            // library succeeds. An auto-found library gets its marker file here, which turns it
            // into a configured library.
            cfg.createNewFile();
        } catch (IOException ex) {
            throw new LibraryException("The file " + cfg.getPath() + " cannot be created: " + ex.getMessage());
        }
    }

    /**
     * Asks, then deletes the configuration of a library; its problem files are kept.
     *
     * @param name the library name
     * @param f the frame of the question
     * @return true when the configuration was deleted
     */
    public static boolean delLib(String name, JFrame f) {
        if (!MyUtils.confirm(f, "Delete library", "Do you want to remove the library " + name
                + " from the list? Only its configuration is deleted, its problem files are kept.")) {
            return false;
        }
        return removeLibConfig(name);
    }

    /**
     * Deletes the library.cfg of a library, without asking.
     *
     * @param name the library name
     * @return true when it was deleted
     */
    static boolean removeLibConfig(String name) {
        // The path is built from the library root and the name in the same way the libraries are
        // found, so it matches what getLibs lists.
        File cfg = new File(getLibDir() + MyUtils.getFileSep() + name, LIBCFG);
        // A missing file and a failed delete give the same message and false.
        if (!cfg.exists() || !cfg.delete()) {
            outerr("The library " + name + " has no configuration that can be deleted!");
            return false;
        }
        out("The configuration of the library " + name + " is deleted.");
        return true;
    }

    /**
     * Loads a criteria from its file in the criteria folder.
     *
     * @param name the criteria name
     * @return the criteria, null when its file cannot be read
     */
    public static Criteria loadCrit(String name) {
        try {
            Criteria c = new Criteria();
            // Criteria.read gets both the name and the file text. An IOException from reading or
            // parsing is reported and gives null.
            c.read(name, MyUtils.readFile(getCritFileName(name)));
            return c;
        } catch (IOException ex) {
            outerr("The criteria " + name + " cannot be read: " + ex.getMessage());
            return null;
        }
    }

    /**
     * Writes a criteria into its file in the criteria folder; an empty name is refused.
     *
     * @param c the criteria with the edited values
     * @param f the frame of the editor
     * @return true when it was saved
     */
    public static boolean saveCrit(Criteria c, JFrame f) {
        String name = c.getCriteriaName();
        if (name == null || name.isEmpty()) {
            outerr("The criteria name is empty, the criteria is not saved!");
            return false;
        }
        // The criteria folder is created on demand. If that fails, writeFile raises the
        // IOException that is reported below.
        new File(getProperty("CRITDIR")).mkdirs();
        try {
            // The file is always named after the criteria name, so a changed name writes a new
            // file.
            MyUtils.writeFile(getCritFileName(name), c.getFileContent(), false);
        } catch (IOException ex) {
            outerr("The criteria " + name + " cannot be saved: " + ex.getMessage());
            return false;
        }
        out("Criteria " + name + " saved.");
        return true;
    }

    /**
     * Asks, then deletes the file of a criteria.
     *
     * @param name the criteria name
     * @param f the frame of the question
     * @return true when the file was deleted
     */
    public static boolean delCrit(String name, JFrame f) {
        if (!MyUtils.confirm(f, "Delete criteria", "Do you want to delete the criteria " + name + "?")) {
            return false;
        }
        // Only the .crit file is removed, so the criteria disappears from getCrits.
        if (!new File(getCritFileName(name)).delete()) {
            outerr("The criteria " + name + " cannot be deleted!");
            return false;
        }
        out("Criteria " + name + " deleted.");
        return true;
    }

    /**
     * Returns the names of the export converters: the NAME of every stored CONVERTER_NAME setting.
     *
     * @return the converter names
     */
    static TreeSet<String> getConverterNames() {
        // Only stored keys count, since no CONVERTER_ variable has a default.
        TreeSet<String> names = new TreeSet<String>();
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith("CONVERTER_")) {
                names.add(key.substring("CONVERTER_".length()));
            }
        }
        return names;
    }

    // the file of a criteria
    private static String getCritFileName(String name) {
        // For example, "easy" becomes criteria/easy.crit under the default CRITDIR.
        return getProperty("CRITDIR") + MyUtils.getFileSep() + name + CRITEXT;
    }

    // ===================== solvers: load, save, delete =====================

    /**
     * Loads a solver from its configuration file in the solver directory.
     *
     * @param name The solver name.
     * @return The solver, or null when it has no configuration file.
     */
    public static Solver loadSolver(String name) {
        // A null name or a missing solver.cfg gives null, just as getSolvers leaves such a folder
        // out.
        if (name == null || !getSolverCfgFile(name).isFile()) {
            return null;
        }
        return new Solver(getSolverDir(), name, SOLVERCFG);
    }

    /**
     * Writes the configuration file of a solver; the directory of a new solver is created.
     *
     * @param s The solver.
     * @param f The main window.
     * @return true when the configuration was written.
     */
    public static boolean saveSolver(Solver s, JFrame f) {
        // The name must not be empty, because it names the folder and the configuration.
        if (s.getSolverName().length() == 0) {
            outerr("The solver name is missing, the solver is not saved!");
            return false;
        }
        File dir = new File(s.getScriptDir());
        // The folder is created only when it is missing. A failed mkdirs stops the save before the
        // file is opened.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            outerr("Could not create the solver directory " + dir.getPath() + "!");
            return false;
        }
        try (OutputStream os = new FileOutputStream(new File(dir, SOLVERCFG))) {
            // The solver's properties are written as a standard properties file, with the solver
            // name as the header comment.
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
     *
     * @param name The solver name.
     * @param f The main window.
     * @return true when the configuration was deleted.
     */
    public static boolean delSolver(String name, JFrame f) {
        if (!MyUtils.confirm(f, "Delete solver", "Do you want to delete the solver " + name + "?")) {
            return false;
        }
        File cfg = getSolverCfgFile(name);
        // Only solver.cfg is deleted, and the folder with its scripts stays. getSolvers and
        // loadSolver then no longer see the solver.
        if (!cfg.delete()) {
            outerr("Could not delete " + cfg.getPath() + "!");
            return false;
        }
        out("Solver " + name + " deleted.");
        return true;
    }

    // the configuration file of a solver
    private static File getSolverCfgFile(String name) {
        // This is the same path that getSolvers checks: the solver root, the name and solver.cfg.
        return new File(getSolverDir() + MyUtils.getFileSep() + name, SOLVERCFG);
    }

    // ===================== dialogs and tests =====================

    /** The prefixes of the variables a user may add in the Variables dialog. */
    private static final String[] NEWVARPREFIXES = {"CONVERTER_", "CONVERTEREXT_", "ENV_"};

    /** The table configuration variables with their check box texts. */
    private static final String[][] TABLEVARIABLES = {
        {"TABLE_N", "Number of variables"},
        {"TABLE_M", "Number of constraints"},
        {"TABLE_FBEST", "Best known objective"},
        {"TABLE_OBJ", "Objective"},
        {"TABLE_STATUS", "Solution status"},
        {"TABLE_TIME", "Time"},
        {"TABLE_SPLITS", "Splits"},
        {"TABLE_CHKERR", "Check errors"},
        {"TABLE_TESTSTATUS", "Test status"}
    };

    /** The sum of the Shekel 5 values, kept so that their computation is not left out. */
    private static volatile double shekel5Sum;

    /**
     * Shows a modal dialog with every Config variable and the stored converter and environment
     * variables, where values can be edited and such variables added. OK saves the settings file.
     *
     * @param root the root pane of the main window
     */
    public static void edit(JRootPane root) {
        // Stored keys with one of the user prefixes are collected, so variables added in earlier
        // sessions appear again below the fixed list.
        TreeSet<String> added = new TreeSet<String>();
        for (String key : props.stringPropertyNames()) {
            for (String prefix : NEWVARPREFIXES) {
                if (key.startsWith(prefix)) added.add(key);
            }
        }
        final DefaultTableModel model = new DefaultTableModel(new String[]{"Variable", "Value"}, 0) {
            @Override
            public boolean isCellEditable(int row, int col) {
                // Only the value column can be edited; names are fixed once a row exists.
                return col == 1;
            }
        };
        for (String[] var : VARIABLES) {
            // getProperty shows the stored value or the default, so every fixed variable has a row
            // even when the file lacks it.
            model.addRow(new String[]{var[0], getProperty(var[0])});
        }
        for (String key : added) {
            model.addRow(new String[]{key, getProperty(key)});
        }
        final JTable table = new JTable(model);
        table.getColumnModel().getColumn(0).setPreferredWidth(150);
        table.getColumnModel().getColumn(1).setPreferredWidth(450);

        final JComboBox<String> prefixCB = new JComboBox<String>(NEWVARPREFIXES);
        final JTextField nameTF = new JTextField(12);
        JButton addB = new JButton("Add");
        addB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The prefix from the chooser plus the typed text gives the full key, for example
                // ENV_ and "PATH" give "ENV_PATH".
                String name = prefixCB.getSelectedItem() + nameTF.getText().trim();
                for (int i = 0; i < model.getRowCount(); i++) {
                    // An existing name is ignored without any message, so a variable is never
                    // listed twice.
                    if (model.getValueAt(i, 0).equals(name)) return;
                }
                // A blank name adds nothing, so the prefix alone never becomes a variable.
                if (nameTF.getText().trim().length() > 0) {
                    model.addRow(new String[]{name, ""});
                    table.scrollRectToVisible(table.getCellRect(model.getRowCount() - 1, 1, true));
                    nameTF.setText("");
                }
            }
        });
        JPanel addP = new JPanel(new FlowLayout(FlowLayout.LEFT));
        addP.add(new JLabel("New variable:"));
        addP.add(prefixCB);
        addP.add(nameTF);
        addP.add(addB);

        JPanel varsP = new JPanel(new BorderLayout());
        varsP.add(new JScrollPane(table), BorderLayout.CENTER);
        varsP.add(addP, BorderLayout.SOUTH);
        varsP.setPreferredSize(new Dimension(650, 450));

        // The dialog blocks until it is closed, so the table holds the user's final values when
        // this returns.
        if (showOkCancelDialog(root, "Config variables", varsP)) {
            // A cell still open in the editor has not yet reached the model. Stopping the editing
            // commits it, so the last typed value is not lost.
            if (table.isEditing()) table.getCellEditor().stopCellEditing();
            for (int i = 0; i < model.getRowCount(); i++) {
                String name = (String)model.getValueAt(i, 0);
                String value = (String)model.getValueAt(i, 1);
                // Only values that differ from the current ones are stored, so untouched defaults
                // stay unset. A newly added row has no stored value, so it is stored even when
                // left empty.
                if (!value.equals(getProperty(name))) setProperty(name, value);
            }
            save();
        }
    }

    /**
     * Shows a modal dialog with a check box for each column of the problem tables. OK saves the
     * settings file.
     *
     * @param root the root pane of the main window
     */
    public static void editProblemSolutionTableConfig(JRootPane root) {
        JPanel tableP = new JPanel(new GridLayout(0, 1));
        JCheckBox[] boxes = new JCheckBox[TABLEVARIABLES.length];
        for (int i = 0; i < TABLEVARIABLES.length; i++) {
            // Each box starts from the stored or default value; the defaults are all "true".
            boxes[i] = new JCheckBox(TABLEVARIABLES[i][1], Boolean.parseBoolean(getProperty(TABLEVARIABLES[i][0])));
            tableP.add(boxes[i]);
        }
        if (showOkCancelDialog(root, "Problem table columns", tableP)) {
            for (int i = 0; i < TABLEVARIABLES.length; i++) {
                // All nine settings are written as "true" or "false", even those that were not
                // changed.
                setProperty(TABLEVARIABLES[i][0], "" + boxes[i].isSelected());
            }
            save();
        }
    }

    // shows a panel in a modal dialog with OK and Cancel, true when OK was pressed
    private static boolean showOkCancelDialog(JRootPane root, String title, JPanel panel) {
        // APPLICATION_MODAL makes setVisible below block until the dialog is disposed, so the OK
        // result can be returned directly.
        final JDialog d = new JDialog(SwingUtilities.getWindowAncestor(root), title, Dialog.ModalityType.APPLICATION_MODAL);
        // A one-element array lets the listener set the result from inside the anonymous class.
        // Closing the window by its frame leaves it false, the same as Cancel.
        final boolean[] ok = {false};
        JButton okB = new JButton("OK");
        okB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok[0] = true;
                d.dispose();
            }
        });
        JButton cancelB = new JButton("Cancel");
        cancelB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                d.dispose();
            }
        });
        JPanel buttonP = new JPanel();
        buttonP.add(okB);
        buttonP.add(cancelB);
        JPanel contentP = new JPanel(new BorderLayout());
        contentP.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        contentP.add(panel, BorderLayout.CENTER);
        contentP.add(buttonP, BorderLayout.SOUTH);
        d.setContentPane(contentP);
        d.pack();
        d.setLocationRelativeTo(root);
        d.setVisible(true);
        return ok[0];
    }

    /**
     * Shows the text of a dag file in a window.
     *
     * @param f the main window
     * @param path the dag file
     * @throws FileNotFoundException if the file is missing
     */
    public static void viewDag(JFrame f, String path) throws FileNotFoundException {
        JTextArea text = new JTextArea();
        text.setEditable(false);
        try (Reader in = new FileReader(path)) {
            text.read(in, null);
        } catch (FileNotFoundException ex) {
            // A missing file goes to the caller. Other read errors are printed, and no window is
            // opened.
            throw ex;
        } catch (IOException ex) {
            outerr(ex);
            return;
        }
        // The viewer is not modal, so the main window stays usable while it is open.
        JDialog d = new JDialog(f, path, false);
        d.add(new JScrollPane(text));
        d.setSize(600, 500);
        d.setLocationRelativeTo(f);
        d.setVisible(true);
    }

    /**
     * Evaluates the Shekel 5 function at 1.0E+8 points near (4,4,4,4) and measures how long it
     * takes.
     *
     * @param cputime true for the CPU time of this thread, false for the elapsed time
     * @return the time in seconds
     */
    public static double getShekel5TestResult(boolean cputime) {
        final double[][] a = {{4, 4, 4, 4}, {1, 1, 1, 1}, {8, 8, 8, 8}, {6, 6, 6, 6}, {3, 7, 3, 7}};
        final double[] c = {0.1, 0.2, 0.2, 0.4, 0.4};
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long start = cputime ? bean.getCurrentThreadCpuTime() : System.nanoTime();
        double sum = 0;
        // All four coordinates take the same value x, which cycles through 4, 4.000001 and on up
        // to 4.000999, so every point lies on the diagonal close to (4,4,4,4).
        for (int n = 0; n < 100000000; n++) {
            double x = 4 + (n % 1000) * 1.0E-6;
            double f = 0;
            for (int i = 0; i < a.length; i++) {
                double d = c[i];
                for (int j = 0; j < 4; j++) {
                    // d adds the squared distance to the i-th row of a to the constant c[i]. At x
                    // = 4 the first row gives d = 0.1, so f loses 10.
                    d += (x - a[i][j]) * (x - a[i][j]);
                }
                // The function value is minus the sum of 1/d over the five rows of a and c.
                f -= 1 / d;
            }
            sum += f;
        }
        long end = cputime ? bean.getCurrentThreadCpuTime() : System.nanoTime();
        // The sum is written to the volatile field only after the timed loop, so the write itself
        // is not measured.
        shekel5Sum = sum;
        // Both clocks count in nanoseconds, so dividing by 1.0E9 gives seconds.
        return (end - start) / 1.0E9;
    }
}
