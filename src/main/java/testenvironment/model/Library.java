/*
 * Derives the library folder and its sol folder from a root and a name, lists the problems from
 * file names, filters them with a Criteria and sums them up in getInfo. The editor is built once;
 * each command button runs one TestEnvTask over all problems on a TaskProcessor that writes to the
 * shared console and progress bar. The command buttons stay disabled until the processor reports
 * interrupted or finished, and stopped then prints fresh information. Save only renames; getPanel
 * must run before addCancelButtonListener.
 */
package testenvironment.model;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import tools.MyUtils;
import tools.console.JTextPaneConsole;
import tools.taskprocessor.Task;
import tools.taskprocessor.TaskProcessor;
import tools.taskprocessor.TaskProcessorEvent;
import tools.taskprocessor.TaskProcessorListener;

/**
 * A library of problems: the folder named as the library under the library
 * root, holding the problems (.dag), their dag info (.di) and AMPL models
 * (.mod), and the reference solutions in its sol subfolder. The editor of the
 * library changes its name and runs the library commands "Generate Dag Info",
 * "Generate Dags" and "Check reference solutions" on its own console.
 * @see Problem
 * @see Criteria
 */
public class Library {

    // The library commands of the editor
    private static final String[] COMMANDS = {"Generate Dag Info", "Generate Dags", "Check reference solutions"};

    /**
     * Save changes only this field; getLibDir and getLibSolDir follow the new name at once.
     */
    private String name;
    private String libRoot;

    // the editor
    private JPanel panel;
    /**
     * Created on first use by getConsole, so out and outerr work even before the editor is built.
     */
    private JTextPaneConsole console;
    private JTextField nameTF;
    private JProgressBar progressPB;
    /**
     * One button per entry of COMMANDS, at the same index.
     */
    private JButton[] commandBs;
    private JButton saveB;
    private JButton cancelB;
    private ArrayList<ActionListener> saveListeners = new ArrayList<ActionListener>();

    /**
     * Constructs the library.
     *
     * @param name The library name
     * @param libRoot The folder of the libraries
     */
    public Library(String name, String libRoot) {
        this.name = name;
        this.libRoot = libRoot;
    }

    /**
     * Gets the library name.
     *
     * @return The library name
     */
    public String getLibName() {
        return name;
    }

    /**
     * Gets the folder of the library.
     *
     * @return The folder of the library
     */
    public String getLibDir() {
        // With a root "/libs", a name "A" and a separator "/", this gives "/libs/A", and
        // getLibSolDir gives "/libs/A/sol".
        return libRoot + MyUtils.getFileSep() + name;
    }

    /**
     * Gets the folder of the reference solutions of the library.
     *
     * @return The folder of the reference solutions
     */
    public String getLibSolDir() {
        return getLibDir() + MyUtils.getFileSep() + "sol";
    }

    /**
     * Gets all problems of the library, by name: one for each .dag file of its
     * folder, or, when there is none, one for each AMPL model (.mod file).
     *
     * @return The problems of the library
     */
    public ArrayList<Problem> getAllProblems() {
        String[] names = getFileNames(getLibDir(), "dag");
        // The .mod files are used only when there is no .dag file at all; a folder with some .dag
        // files lists just those, sorted by name.
        if (names.length == 0) {
            names = getFileNames(getLibDir(), "mod");
        }
        ArrayList<Problem> problems = new ArrayList<Problem>();
        for (String pname : names) {
            problems.add(new Problem(this, pname));
        }
        return problems;
    }

    /**
     * Gets the problems of the library that meet every criterium of the criteria.
     *
     * @param crit The criteria, null for all problems
     * @param solver The solver of the task, not used
     * @return The problems meeting the criteria, by name
     */
    public ArrayList<Problem> getProblemList(Criteria crit, Solver solver) {
        ArrayList<Problem> problems = new ArrayList<Problem>();
        for (Problem prob : getAllProblems()) {
            // A null criteria takes every problem; the solver plays no part in the choice.
            if (crit == null || crit.isMet(prob)) {
                problems.add(prob);
            }
        }
        return problems;
    }

    /**
     * Gets information on the library: its name and folder, the number of its
     * problems, the problems whose dag info is missing or wrong and the number
     * of reference solutions.
     *
     * @return The information text
     */
    public String getInfo() {
        ArrayList<Problem> problems = getAllProblems();
        String missing = "";
        String wrong = "";
        for (Problem prob : problems) {
            // A problem whose dag info is missing is listed only as missing, never also as wrong.
            if (prob.isDagInfoMissing()) {
                missing += " " + prob.getProblemName();
            } else if (prob.isDagInfoWrong()) {
                wrong += " " + prob.getProblemName();
            }
        }
        StringBuilder buf = new StringBuilder();
        buf.append("Library: ").append(name).append("\n");
        buf.append("Folder: ").append(getLibDir()).append("\n");
        buf.append("Problems: ").append(problems.size()).append("\n");
        if (missing.length() > 0) {
            buf.append("Dag info missing:").append(missing).append("\n");
        }
        if (wrong.length() > 0) {
            buf.append("Dag info wrong:").append(wrong).append("\n");
        }
        // Counts the .res files of the sol folder; a missing sol folder counts 0, since
        // getFileNames then gives an empty array.
        buf.append("Reference solutions: ").append(getFileNames(getLibSolDir(), "res").length);
        return buf.toString();
    }

    /**
     * Adds a line to the console of the editor.
     *
     * @param s The line
     */
    public void out(String s) {
        // Goes through getConsole, so lines written before the editor exists still show up in it
        // later.
        getConsole().println(s);
    }

    /**
     * Adds an error line to the console of the editor.
     *
     * @param s The line
     */
    public void outerr(String s) {
        getConsole().printerr(s);
    }

    /**
     * Gets the editor of the library: its name, its console with a progress
     * bar, the library commands, Save and Cancel. Save takes the edited name
     * into the library before the save listeners are told.
     *
     * @return The editor panel
     */
    public JPanel getPanel() {
        // Built only once, so later calls return the same panel with its console, progress bar and
        // edits.
        if (panel != null) {
            return panel;
        }
        nameTF = new JTextField(name, 20);
        JPanel nameP = new JPanel(new FlowLayout(FlowLayout.LEFT));
        nameP.add(new JLabel("Library name:"));
        nameP.add(nameTF);

        commandBs = new JButton[COMMANDS.length];
        JPanel commandsP = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (int i = 0; i < COMMANDS.length; i++) {
            // A final copy per button, so each listener runs its own command.
            final String command = COMMANDS[i];
            commandBs[i] = new JButton(command);
            commandBs[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    runCommand(command);
                }
            });
            commandsP.add(commandBs[i]);
        }
        JPanel northP = new JPanel(new BorderLayout());
        northP.add(nameP, BorderLayout.NORTH);
        northP.add(commandsP, BorderLayout.SOUTH);

        progressPB = new JProgressBar(0, 100);
        progressPB.setStringPainted(true);
        progressPB.setString("Ready.");
        JPanel centerP = new JPanel(new BorderLayout());
        // The same console that out and outerr write to and that the TaskProcessor is given.
        centerP.add(new JScrollPane(getConsole()), BorderLayout.CENTER);
        centerP.add(progressPB, BorderLayout.SOUTH);

        saveB = new JButton("Save");
        saveB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The name is taken before the listeners run, so they already see the new name.
                name = nameTF.getText().trim();
                for (ActionListener l : saveListeners) {
                    l.actionPerformed(e);
                }
            }
        });
        cancelB = new JButton("Cancel");
        JPanel buttonsP = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonsP.add(saveB);
        buttonsP.add(cancelB);

        panel = new JPanel(new BorderLayout());
        panel.add(northP, BorderLayout.NORTH);
        panel.add(centerP, BorderLayout.CENTER);
        panel.add(buttonsP, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Adds a listener told when Save is pressed and the edited name is taken.
     *
     * @param l The listener
     */
    public void addSaveButtonListener(ActionListener l) {
        saveListeners.add(l);
    }

    /**
     * Adds a listener told when Cancel is pressed.
     *
     * @param l The listener
     */
    public void addCancelButtonListener(ActionListener l) {
        cancelB.addActionListener(l);
    }

    // gets the console of the editor, created on first use
    private JTextPaneConsole getConsole() {
        if (console == null) {
            console = new JTextPaneConsole();
        }
        return console;
    }

    // runs a library command on all problems of the library
    private void runCommand(String command) {
        // The task gets every problem of the library, not a filtered list, and the command text as
        // the button shows it.
        TestEnvTask task = new TestEnvTask(this, getAllProblems(), command);
        task.setDebug(Config.isDebug());
        ArrayList<Task> tasks = new ArrayList<Task>();
        tasks.add(task);
        // Disabled before the start, so no second command can begin until stopped enables the
        // buttons again.
        setCommandsEnabled(false);
        TaskProcessor tp = new TaskProcessor(getConsole(), progressPB, tasks);
        // Events of single tasks are ignored; only the end of the whole run, by interrupt or by
        // finishing, resets the editor.
        tp.setTaskProcessorListener(new TaskProcessorListener() {
            public void taskCompleted(TaskProcessorEvent e) {
            }
            public void taskFailed(TaskProcessorEvent e) {
            }
            public void taskTimeout(TaskProcessorEvent e) {
            }
            public void taskInterrupt(TaskProcessorEvent e) {
            }
            public void interrupted(TaskProcessorEvent e) {
                stopped(e.getMessage());
            }
            public void finished(TaskProcessorEvent e) {
                stopped(e.getMessage());
            }
        });
        tp.start();
    }

    // enables or disables the command buttons
    private void setCommandsEnabled(boolean enabled) {
        for (JButton b : commandBs) {
            b.setEnabled(enabled);
        }
    }

    // reports the end of a library command with the new library information and resets the editor
    private void stopped(String message) {
        // The information is gathered again after the command, so its counts show the files the
        // command made or changed.
        out(message);
        out(getInfo());
        setCommandsEnabled(true);
        // Puts the progress bar back to its starting state, ready for the next command.
        progressPB.setValue(0);
        progressPB.setString("Ready.");
    }

    // gets the names of the files with an extension in a folder, without the extension, sorted
    private static String[] getFileNames(String dir, final String ext) {
        String[] files = new File(dir).list(new FilenameFilter() {
            public boolean accept(File d, String fname) {
                // Only regular files whose name ends with "." and the extension are taken; a
                // folder named like "x.dag" is skipped.
                return fname.endsWith("." + ext) && new File(d, fname).isFile();
            }
        });
        // File.list gives null when the folder does not exist or cannot be read, which here means
        // no files.
        if (files == null) {
            return new String[0];
        }
        for (int i = 0; i < files.length; i++) {
            // Cuts the dot and the extension: "p1.dag" has length 6 and "dag" length 3, so
            // substring(0, 2) gives "p1".
            files[i] = files[i].substring(0, files[i].length() - ext.length() - 1);
        }
        // Sorted so the problems always come in the same name order.
        Arrays.sort(files);
        return files;
    }
}
