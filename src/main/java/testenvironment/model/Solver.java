/*
 * Models one solver by the properties file in its own directory: the fixed keys become settings
 * and the ENV_-prefixed keys become environment variables for its commands. The constructor reads
 * the file once. From then on the getters, getCommand, getEnvironment and getProperties all work
 * from the two in-memory maps, and getProperties turns them back into the file's key form. The
 * directory helpers build paths under Config's results directory from the solver name, the library
 * name and a three-letter computer tag, creating the solver's folder when needed. getPanel builds
 * one cached editor whose Save copies the fields back into the name and maps before the save
 * listeners run.
 */
package testenvironment.model;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import tools.MyUtils;
import tools.shell.ShellCommand;
import tools.shell.ShellException;

/**
 * A solver of the test environment as its configuration file (solver.cfg) describes it: the
 * solver and language paths, the input and output extensions, the strategy, the command lines
 * of Convert, Solve and Analyze and the environment of the commands. The solver also knows the
 * directories of its inputs and results and offers an editor for its configuration.
 * @see Config
 * @see TestEnvTask
 */
public class Solver {

    /** Configuration key of the solver path. */
    private static final String SOLVERPATH = "SOLVERPATH";
    /** Configuration key of the solver language path. */
    private static final String LANGUAGEPATH = "LANGUAGEPATH";
    /** Configuration key of the extension of the solver input files. */
    private static final String INPUTEXT = "INPUTEXT";
    /** Configuration key of the extension of the solver output files. */
    private static final String OUTPUTEXT = "OUTPUTEXT";
    /** Configuration key of the solver strategy. */
    private static final String STRATEGY = "STRATEGY";
    /** Configuration key of the Convert command line. */
    private static final String CONVERT = "CONVERT";
    /** Configuration key of the Solve command line. */
    private static final String SOLVE = "SOLVE";
    /** Configuration key of the Analyze command line. */
    private static final String ANALYZE = "ANALYZE";
    /** Prefix of the configuration keys of the environment variables. */
    private static final String ENV = "ENV_";

    /** The keys of the configuration file, in the order the editor shows them. */
    private static final String[] KEYS = {SOLVERPATH, LANGUAGEPATH, INPUTEXT, OUTPUTEXT,
        STRATEGY, CONVERT, SOLVE, ANALYZE};

    /** The labels of the keys in the editor. */
    private static final String[] LABELS = {"Solver path:", "Language path:", "Input extension:",
        "Output extension:", "Strategy:", "Convert command:", "Solve command:", "Analyze command:"};

    /** The directory of all solver directories. */
    private String solverDir;

    /** The solver name, which is the name of its own directory. */
    private String name;

    /** The values of the configuration keys (KEYS). */
    private HashMap<String, String> settings = new HashMap<String, String>();

    /** The environment of the solver commands, name to value. */
    private LinkedHashMap<String, String> environment = new LinkedHashMap<String, String>();

    /** The editor panel, made on the first getPanel call. */
    private JPanel panel;

    /** The name field of the editor. */
    private JTextField nameTF;

    /** The fields of the editor for the configuration keys (KEYS). */
    private JTextField[] keyTFs;

    /** The environment lines (NAME=value) of the editor. */
    private JTextArea envTA;

    /** The listeners of the save button; they run after the edited values are taken over. */
    private ArrayList<ActionListener> saveListeners = new ArrayList<ActionListener>();

    /** The listeners of the cancel button. */
    private ArrayList<ActionListener> cancelListeners = new ArrayList<ActionListener>();

    /**
     * Creates a solver and reads its configuration file solverDir/name/cfgFile when it exists;
     * without it every setting is empty.
     * @param solverDir The directory of all solver directories.
     * @param name The solver name.
     * @param cfgFile The name of the configuration file.
     */
    public Solver(String solverDir, String name, String cfgFile) {
        this.solverDir = solverDir;
        this.name = name;
        Properties props = new Properties();
        // The file is looked up in solverDir/name, the same folder getScriptDir returns.
        File f = new File(getScriptDir(), cfgFile);
        // An absent or unreadable file is skipped without a message, which leaves every setting
        // empty below.
        if (f.canRead()) {
            try (InputStream in = new FileInputStream(f)) {
                props.load(in);
            } catch (IOException ex) {
                // A read error is reported and construction continues; keys that weren't loaded
                // get empty values below.
                Config.outerr("Could not read " + f.getPath() + ": " + ex.getMessage());
            }
        }
        for (String key : KEYS) {
            // Every key gets a trimmed value, empty when unset, so the getters never return null
            // for these keys.
            settings.put(key, props.getProperty(key, "").trim());
        }
        // the environment in the order of the names
        for (String key : new TreeSet<String>(props.stringPropertyNames())) {
            // The length test skips a bare ENV_ key with nothing after the prefix. For example,
            // ENV_PATH and ENV_HOME are stored as HOME, then PATH, with their values untrimmed.
            if (key.startsWith(ENV) && key.length() > ENV.length()) {
                environment.put(key.substring(ENV.length()), props.getProperty(key));
            }
        }
    }

    /**
     * Returns the solver name.
     * @return The solver name.
     */
    public String getSolverName() {
        return name;
    }

    /**
     * Returns the solver path (empty when not set).
     * @return The solver path.
     */
    public String getSolverPath() {
        return settings.get(SOLVERPATH);
    }

    /**
     * Returns the solver language path (empty when not set).
     * @return The language path.
     */
    public String getLanguagePath() {
        return settings.get(LANGUAGEPATH);
    }

    /**
     * Returns the extension of the solver input files.
     * @return The input extension.
     */
    public String getInputExt() {
        return settings.get(INPUTEXT);
    }

    /**
     * Returns the extension of the solver output files.
     * @return The output extension.
     */
    public String getOutputExt() {
        return settings.get(OUTPUTEXT);
    }

    /**
     * Returns the solver strategy.
     * @return The strategy.
     */
    public String getStrategy() {
        return settings.get(STRATEGY);
    }

    /**
     * Returns the command line of a solver command; an unset command line gives an empty
     * shell command.
     * @param command "Convert", "Solve" or "Analyze".
     * @return The shell command of the configured command line.
     * @throws ShellException If the command is not one of the solver commands.
     */
    public ShellCommand getCommand(String command) throws ShellException {
        String key;
        if (command.equals("Convert")) {
            key = CONVERT;
        } else if (command.equals("Solve")) {
            key = SOLVE;
        } else if (command.equals("Analyze")) {
            key = ANALYZE;
        } else {
            throw new ShellException("Unknown command " + command + " for the solver " + name + "!");
        }
        // An unset key holds the empty string, so the shell command is built from an empty line
        // instead of failing here.
        return new ShellCommand(settings.get(key));
    }

    /**
     * Returns the solver's own directory, which holds its configuration file.
     * @return The solver directory.
     */
    public String getScriptDir() {
        return solverDir + MyUtils.getFileSep() + name;
    }

    /**
     * Returns the environment of the solver commands.
     * @return The environment variables, name to value.
     */
    public HashMap<String, String> getEnvironment() {
        // A copy is returned, so callers can't change the solver's environment through it; the
        // copy keeps the stored order.
        return new LinkedHashMap<String, String>(environment);
    }

    /**
     * Returns the directory of the solver's inputs and results.
     * @return The solver results directory.
     */
    public String getSolverResDir() {
        // The folder is named after the solver, so a rename in the editor changes this path and
        // every path derived from it.
        return Config.getResultsDir() + MyUtils.getFileSep() + name;
    }

    /**
     * Returns the result directory of the solver for a library on this computer: the library
     * name followed by "_" and the first three letters of the lower-cased computer name. The
     * solver results directory is created when missing.
     * @param libname The library name.
     * @return The result directory, or null when the computer name has three letters or fewer.
     */
    public String getCurrentSolverResDirForLib(String libname) {
        // The computer tag is the first three characters of the lower-cased computer name.
        String cname = MyUtils.getComputerName().toLowerCase();
        // Names of three characters or fewer give null without creating anything; for example,
        // "pc1" gives null while "Alpha01" gives the tag "alp".
        if (cname.length() <= 3) {
            return null;
        }
        new File(getSolverResDir()).mkdirs();
        // For example, library lib1 on computer Alpha01 gives <results>/<solver>/lib1_alp.
        return getSolverResDir() + MyUtils.getFileSep() + libname + "_" + cname.substring(0, 3);
    }

    /**
     * Returns the directory of the solver input files for a library. The solver results
     * directory is created when missing.
     * @param libname The library name.
     * @return The solver input directory.
     */
    public String getSolverInputFileDirForLib(String libname) {
        new File(getSolverResDir()).mkdirs();
        // This is the same folder without a computer tag, for example <results>/<solver>/lib1.
        return getSolverResDir() + MyUtils.getFileSep() + libname;
    }

    /**
     * Returns the result directories of the solver for a library from every computer.
     * @param libname The library name.
     * @return The sorted names of the directories, relative to the solver results directory.
     */
    public ArrayList<String> getAllSolverResDirsForLib(String libname) {
        ArrayList<String> dirs = new ArrayList<String>();
        // listFiles gives null when the folder is missing or can't be listed, which yields an
        // empty list.
        File[] files = new File(getSolverResDir()).listFiles();
        if (files != null) {
            for (File f : files) {
                String fname = f.getName();
                // Matches names made of libname, an underscore and three more characters, the
                // shape getCurrentSolverResDirForLib produces. For lib1 this takes lib1_alp but
                // neither lib1 itself nor lib1_alpha.
                if (f.isDirectory() && fname.length() == libname.length() + 4
                        && fname.startsWith(libname + "_")) {
                    dirs.add(fname);
                }
            }
        }
        // Sorted by name so that the order doesn't depend on how the file system lists the folder.
        Collections.sort(dirs);
        return dirs;
    }

    /**
     * Returns the editor of the solver configuration. Save takes the edited values over into
     * this solver before the save button listeners run; Cancel leaves the solver unchanged.
     * @return The editor panel.
     */
    public JPanel getPanel() {
        // Built only once; later calls return the same panel with whatever text the fields hold at
        // that moment.
        if (panel != null) {
            return panel;
        }
        JPanel fieldsP = new JPanel();
        GroupLayout layout = new GroupLayout(fieldsP);
        fieldsP.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);

        // One row per key plus three more: the name first, then the key rows, the environment and
        // the buttons. With 8 keys that makes 11 rows.
        JComponent[][] comps = new JComponent[KEYS.length + 3][];
        nameTF = new JTextField(name, 40);
        comps[0] = new JComponent[]{new JLabel("Solver name:"), nameTF};
        keyTFs = new JTextField[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            // keyTFs[i] belongs to KEYS[i]; takeEditedValues relies on this index pairing.
            keyTFs[i] = new JTextField(settings.get(KEYS[i]), 40);
            comps[i + 1] = new JComponent[]{new JLabel(LABELS[i]), keyTFs[i]};
        }
        String env = "";
        for (Map.Entry<String, String> e : environment.entrySet()) {
            // The environment is shown one NAME=value per line, the same form takeEditedValues
            // parses back.
            env += e.getKey() + "=" + e.getValue() + "\n";
        }
        envTA = new JTextArea(env, 5, 40);
        comps[KEYS.length + 1] = new JComponent[]{new JLabel("Environment (NAME=value):"),
            new JScrollPane(envTA)};

        JButton saveB = new JButton("Save");
        saveB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The edited values are taken over first, so the listeners already see the new
                    // configuration.
                    takeEditedValues();
                    // Iterates over a copy so that a listener adding or removing listeners doesn't
                    // disturb the loop; the cancel button below does the same.
                    for (ActionListener l : new ArrayList<ActionListener>(saveListeners)) {
                        l.actionPerformed(e);
                    }
                }
            });
        JButton cancelB = new JButton("Cancel");
        cancelB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    for (ActionListener l : new ArrayList<ActionListener>(cancelListeners)) {
                        l.actionPerformed(e);
                    }
                }
            });
        JPanel buttonP = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonP.add(saveB);
        buttonP.add(cancelB);
        // The empty label fills the label column so the buttons line up with the fields.
        comps[KEYS.length + 2] = new JComponent[]{new JLabel(), buttonP};

        MyUtils.addComps(layout, comps, GroupLayout.Alignment.LEADING, true);
        // the fields keep their preferred height
        panel = new JPanel(new BorderLayout());
        panel.add(fieldsP, BorderLayout.NORTH);
        return panel;
    }

    /**
     * Adds a listener of the editor's save button.
     * @param l The listener.
     */
    public void addSaveButtonListener(ActionListener l) {
        saveListeners.add(l);
    }

    /**
     * Adds a listener of the editor's cancel button.
     * @param l The listener.
     */
    public void addCancelButtonListener(ActionListener l) {
        cancelListeners.add(l);
    }

    /**
     * Returns the configuration of the solver as the configuration file holds it.
     * @return The configuration keys with their values.
     */
    Properties getProperties() {
        // Writes each setting under its key and each variable with the ENV_ prefix put back. A
        // file holding these properties would give the constructor the same values.
        Properties props = new Properties();
        for (String key : KEYS) {
            props.setProperty(key, settings.get(key));
        }
        for (Map.Entry<String, String> e : environment.entrySet()) {
            props.setProperty(ENV + e.getKey(), e.getValue());
        }
        return props;
    }

    //takes the values of the editor fields over into the solver
    private void takeEditedValues() {
        // Renaming changes getScriptDir and every results directory derived from the name.
        name = nameTF.getText().trim();
        for (int i = 0; i < KEYS.length; i++) {
            settings.put(KEYS[i], keyTFs[i].getText().trim());
        }
        // The old environment is dropped entirely, so deleting a line in the editor removes that
        // variable.
        environment.clear();
        for (String line : envTA.getText().split("\n")) {
            int ind = line.indexOf('=');
            // Lines without '=', or starting with it, are ignored. A line A=b=c gives A the value
            // b=c, and a repeated name keeps its last value.
            if (ind > 0) {
                environment.put(line.substring(0, ind).trim(), line.substring(ind + 1).trim());
            }
        }
    }
}
