/*
 * Collects a run's choices (libraries, criteria, solvers, commands and option flags) and turns
 * them into an ordered task list. The add and remove methods keep each name list free of nulls and
 * duplicates. The setters only store flags, which getTasks later copies onto every task it makes.
 * getTasks loads each named item through Config and builds TestEnvTasks for every library,
 * criteria, solver and command combination. It then appends hit list generators and one
 * VerificationTask, as the commands and the delete mode allow. That VerificationTask is
 * remembered, so getSolverSummary only has something to return after getTasks has made one.
 */
package testenvironment.model;

import java.util.ArrayList;

import testenvironment.gui.ResultsPlot;
import testenvironment.results.HitListGenerator;
import testenvironment.results.SolverResultList;
import testenvironment.results.VerificationTask;
import tools.taskprocessor.Task;

/**
 * The libraries, criteria, solvers, commands and options selected for a run, and the tasks
 * made of them.
 * @see TestEnvTask
 */
public class Selection {

    /** The commands run by a TestEnvTask, in the order of their tasks. */
    private static final String[] SOLVERCOMMANDS = {"Convert", "Solve", "Analyze", "Check"};

    /** The selected library names. */
    private ArrayList<String> libNames = new ArrayList<String>();

    /** The selected criteria names. */
    private ArrayList<String> critNames = new ArrayList<String>();

    /** The selected solver names. */
    private ArrayList<String> solverNames = new ArrayList<String>();

    /** The selected commands. */
    private ArrayList<String> commands = new ArrayList<String>();

    /** Minimized console output of the tasks. */
    private boolean silent = false;

    /** Redo the problems that already have an output. */
    private boolean overwrite = true;

    /** 0: keep old results, 1: only delete old results, 2: delete old results first. */
    private int deleteMode = 0;

    /** Test all results of the solvers, not only those of this computer. */
    private boolean testAll = false;

    /** The name of the reference solver. */
    private String referenceSolverName;

    /** The plot receiving the results of the Test task. */
    private ResultsPlot plot;

    /** The Test task of the last getTasks call. */
    private VerificationTask testTask;

    /**
     * Adds a library name.
     * @param name The library name.
     */
    public void addLibName(String name) {
        add(libNames, name);
    }

    /**
     * Removes a library name.
     * @param name The library name.
     */
    public void removeLibName(String name) {
        // Removes the single occurrence that the add helper allows; a name that isn't present is
        // ignored.
        libNames.remove(name);
    }

    /**
     * Adds a criteria name.
     * @param name The criteria name.
     */
    public void addCritName(String name) {
        add(critNames, name);
    }

    /**
     * Removes a criteria name.
     * @param name The criteria name.
     */
    public void removeCritName(String name) {
        critNames.remove(name);
    }

    /**
     * Adds a solver name.
     * @param name The solver name.
     */
    public void addSolverName(String name) {
        add(solverNames, name);
    }

    /**
     * Removes a solver name.
     * @param name The solver name.
     */
    public void removeSolverName(String name) {
        solverNames.remove(name);
    }

    /**
     * Returns the selected library names in the order they were added.
     * @return The library names.
     */
    public String[] getLibNames() {
        return libNames.toArray(new String[libNames.size()]);
    }

    /**
     * Returns the selected criteria names in the order they were added.
     * @return The criteria names.
     */
    public String[] getCritNames() {
        return critNames.toArray(new String[critNames.size()]);
    }

    /**
     * Returns the selected solver names in the order they were added.
     * @return The solver names.
     */
    public String[] getSolverNames() {
        return solverNames.toArray(new String[solverNames.size()]);
    }

    /**
     * Adds a command ("Convert", "Solve", "Analyze", "Check", "Generate Hitlist" or "Test").
     * @param c The command.
     */
    public void addCommand(String c) {
        add(commands, c);
    }

    /**
     * Removes a command.
     * @param c The command.
     */
    public void removeCommand(String c) {
        commands.remove(c);
    }

    /**
     * Returns the selected commands.
     * @return The commands.
     */
    public String[] getCommands() {
        return commands.toArray(new String[commands.size()]);
    }

    /**
     * Sets the minimized console output of the tasks.
     * @param b Minimized output.
     */
    public void setSilentMode(boolean b) {
        silent = b;
    }

    /**
     * Sets whether the problems having already an output are done again.
     * @param b Overwrite the outputs.
     */
    public void setOverwriteResults(boolean b) {
        overwrite = b;
    }

    /**
     * Sets the delete mode of the tasks.
     * @param mode 0: keep old results, 1: only delete old results, 2: delete old results first.
     */
    public void setDeleteMode(int mode) {
        // Values other than 1 and 2 set no delete flag on the tasks, so they behave like 0.
        deleteMode = mode;
    }

    /**
     * Sets whether the Test task tests the results of all computers.
     * @param b Test all results.
     */
    public void setTestAllResults(boolean b) {
        testAll = b;
    }

    /**
     * Sets the name of the reference solver.
     * @param name The reference solver name.
     */
    public void setReferenceSolverName(String name) {
        referenceSolverName = name;
    }

    /**
     * Sets the plot receiving the results of the Test task.
     * @param p The plot.
     */
    public void setPaintPanel(ResultsPlot p) {
        // Only read when getTasks builds the Test task, so it must be set before that call.
        plot = p;
    }

    /**
     * Makes the tasks of the selection: for each library, criteria and solver a TestEnvTask for
     * each selected solver command (Convert, Solve, Analyze, Check); then, unless only old
     * results are deleted, a hit list generator for each library ("Generate Hitlist") and the
     * Test task ("Test").
     * @return The tasks in the order of their execution.
     */
    public ArrayList<Task> getTasks() {
        ArrayList<Task> tasks = new ArrayList<Task>();
        ArrayList<Library> libs = new ArrayList<Library>();
        // Names that Config can't load are dropped without a message, so fewer items may be used
        // than were selected; criteria and solvers below are treated the same way.
        for (String s : libNames) {
            Library l = Config.loadLib(s);
            if (l != null) {
                libs.add(l);
            }
        }
        ArrayList<Criteria> crits = new ArrayList<Criteria>();
        for (String s : critNames) {
            Criteria c = Config.loadCrit(s);
            if (c != null) {
                crits.add(c);
            }
        }
        ArrayList<Solver> solvers = new ArrayList<Solver>();
        for (String s : solverNames) {
            Solver so = Config.loadSolver(s);
            if (so != null) {
                solvers.add(so);
            }
        }
        // Cleared first so that a call making no Test task doesn't leave an earlier run's summary
        // reachable through getSolverSummary.
        testTask = null;

        // The nesting sets the task order to library, criteria, solver, then command in
        // SOLVERCOMMANDS order. For example, 2 libraries, 1 criteria, 3 solvers with Solve and
        // Check selected give 2*1*3*2 = 12 tasks, all of the first library before any of the
        // second.
        for (Library l : libs) {
            for (Criteria c : crits) {
                for (Solver so : solvers) {
                    for (String command : SOLVERCOMMANDS) {
                        if (commands.contains(command)) {
                            TestEnvTask t = new TestEnvTask(l, c, so, command);
                            t.setSilent(silent);
                            t.setDebug(Config.isDebug());
                            t.setOverwriteResults(overwrite);
                            // Mode 2 makes each task delete old results before working, while mode
                            // 1 makes it do nothing but delete them.
                            if (deleteMode == 2) {
                                t.setDeleteOldResults(true);
                            } else if (deleteMode == 1) {
                                t.setOnlyDeleteOldResults(true);
                            }
                            tasks.add(t);
                        }
                    }
                }
            }
        }
        // Delete-only runs and runs with no loaded solver stop here, so they get neither hit lists
        // nor a Test task. With no solvers, the loop above made no TestEnvTask either, so the list
        // is empty.
        if (deleteMode == 1 || solvers.isEmpty()) {
            return tasks;
        }
        if (commands.contains("Generate Hitlist")) {
            for (Library l : libs) {
                // Each generator receives the full list of loaded solvers for its one library.
                HitListGenerator h = new HitListGenerator(l, solvers);
                h.setSilent(silent);
                h.setDebug(Config.isDebug());
                tasks.add(h);
            }
        }
        // A single Test task covers all libraries, criteria and solvers together. It needs at
        // least one library and one criteria; solvers were already checked above.
        if (commands.contains("Test") && !libs.isEmpty() && !crits.isEmpty()) {
            testTask = new VerificationTask(libs, crits, solvers, testAll, plot);
            testTask.setSilent(silent);
            testTask.setDebug(Config.isDebug());
            tasks.add(testTask);
        }
        return tasks;
    }

    /**
     * Returns the summary of the Test task of the last getTasks call.
     * @return The summary, or null without a Test task.
     */
    public SolverResultList getSolverSummary() {
        // Reflects only the Test task of the most recent getTasks call, and gives null when that
        // call made none.
        return testTask != null ? testTask.getSolverSummary() : null;
    }

    //adds a name to a list unless it is already there
    private void add(ArrayList<String> list, String name) {
        // Nulls and repeats are skipped, so each name appears once, in first-added order, which
        // the getters keep.
        if (name != null && !list.contains(name)) {
            list.add(name);
        }
    }
}
