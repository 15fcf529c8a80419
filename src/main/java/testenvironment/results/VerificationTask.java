/*
 * Runs, on its own thread, the verification of every selected solver's results on each problem
 * that the criteria select from each library. For each library it loads the best solvers list.
 * Then, for every criteria and problem, it verifies a reference solution and each solver's
 * solution against that list, and feeds each verified solution into both the per-criteria problem
 * list and the task-wide SolverResultList. After each criteria it writes a LaTeX problem table,
 * and at the end it hands the per-library lists to the plot and reports completion, interruption
 * or failure to the task listener. Interruption works by clearing myThread, which the loops
 * compare with the running thread.
 */
package testenvironment.results;

import java.awt.EventQueue;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JProgressBar;

import testenvironment.gui.ResultsPlot;
import testenvironment.model.Config;
import testenvironment.model.Criteria;
import testenvironment.model.Library;
import testenvironment.model.Problem;
import testenvironment.model.Solver;

import tools.MyUtils;
import tools.console.Console;
import tools.math.interval.real.RealInterval;
import tools.taskprocessor.Task;
import tools.taskprocessor.TaskEvent;
import tools.taskprocessor.TaskListener;

/**
 * The test of the solvers' results: verifies the result of each solver on each problem of the
 * libraries and criteria against the best solvers list, writes a problem table for each library
 * and criteria, collects the solver summary and hands the results to the plot.
 */
public class VerificationTask implements Runnable, Task {

    // /////////////////////////////////////////////////////////////////////////
    // MEMBERS//
    // /////////////////////////////////////////////////////////////////////////

    /**
     * The thread.
     */
    private volatile Thread myThread = null;

    /**
     * The libraries to test.
     */
    private ArrayList<Library> libs;

    /**
     * The criteria selecting the problems of the libraries.
     */
    private ArrayList<Criteria> crits;

    /**
     * The solvers to test.
     */
    private ArrayList<Solver> solvers;

    /**
     * Use the best result of all result directories of a solver, not only those of this computer.
     */
    private boolean testAll;

    /**
     * The plot receiving the results (optional).
     */
    private ResultsPlot plot;

    /**
     * The summary of the run.
     */
    private SolverResultList srl;

    /**
     * The console (optional).
     */
    private Console con;

    /**
     * The TaskListener.
     */
    private TaskListener tl;

    /**
     * Controls if output is written.
     */
    private boolean silent;

    /**
     * Controls if the debug mode is used.
     */
    private boolean debug;

    /**
     * The progress bar.
     */
    private JProgressBar pb;

    /**
     * The real interval in which the value of the progress bar is set.
     */
    private RealInterval pin;

    /**
     * The problem currently tested.
     */
    private String cprob;

    /**
     * The value added to the progress bar per problem.
     */
    private double add = 0;

    /**
     * The percentage of the progress bar.
     */
    private double perc = 0;

    // //////////////////////////////////////////////////////////////////////
    // Constructors/Initializers //
    // //////////////////////////////////////////////////////////////////////

    /**
     * Creates the test of the given solvers on the given libraries and criteria.
     * 
     * @param libs
     *            the libraries.
     * @param crits
     *            the criteria.
     * @param solvers
     *            the solvers.
     * @param testAll
     *            true to use the best result of all result directories of a solver.
     * @param plot
     *            the plot receiving the results, or null.
     */
    public VerificationTask(final ArrayList<Library> libs,
                            final ArrayList<Criteria> crits,
                            final ArrayList<Solver> solvers,
                            final boolean testAll,
                            final ResultsPlot plot) {
        // The summary is created empty here and is filled only by run. Output is on and debug is
        // off until the setters change them.
        this.libs = libs;
        this.crits = crits;
        this.solvers = solvers;
        this.testAll = testAll;
        this.plot = plot;
        this.srl = new SolverResultList();
        this.silent = false;
        this.debug = false;
    }

    /**
     * Returns the summary of the run.
     * 
     * @return the solver result list.
     */
    public SolverResultList getSolverSummary() {
        // Returns the object that run fills, not a snapshot, so it is complete only after the task
        // has completed.
        return this.srl;
    }

    public String getTaskName() {
        return "==>Test";
    }

    public String getArguments() {
        // Every name is followed by a comma, and each substring drops the last character of its
        // group, which is that trailing comma. For example, libraries a and b give
        // "Library(s):{a,b}".
        String s = "Library(s):{";
        for (Library lib : this.libs) {
            s += lib.getLibName() + ",";
        }
        s = s.substring(0, s.length() - 1) + "}, Criteria:{";
        for (Criteria crit : this.crits) {
            s += crit.getCriteriaName() + ",";
        }
        s = s.substring(0, s.length() - 1) + "}, Solver(s):{";
        for (Solver solver : this.solvers) {
            s += solver.getSolverName() + ",";
        }
        s = s.substring(0, s.length() - 1) + "}.";
        return s;
    }

    public void setTaskListener(final TaskListener tl) {
        this.tl = tl;
    }

    public void setProgressBar(final JProgressBar pb,
                               final RealInterval pin) {
        // pin is the part of the bar that this task fills. run reads pin whenever pb is not null,
        // so both must be set together.
        this.pb = pb;
        this.pin = pin;
    }

    /**
     * Sets the console of this task. If console is null, no output is written.
     * 
     * @param con
     *            the console, set null to suppress output.
     */
    public void setConsole(final Console con) {
        this.con = con;
    }

    /**
     * Allows to prevent any output. If set, no output to the console is done.
     * 
     * @param enabled
     *            true if no output should be done. False if output should work as defined.
     */
    public void setSilent(final boolean enabled) {
        this.silent = enabled;
    }

    /**
     * Enables the debug mode.
     * 
     * @param enabled
     *            true if the debug mode should be used.
     */
    public void setDebug(final boolean enabled) {
        this.debug = enabled;
    }

    /**
     * Write an output to the console (if set).
     */
    private void out(final String s) {
        // Output happens only with a console set and silent off. append, outerr and appenderr use
        // the same guard.
        if (this.con != null && !this.silent) {
            this.con.println(s);
        }
    }

    /**
     * Appends to the console (if set).
     */
    private void append(final String s) {
        if (this.con != null && !this.silent) {
            this.con.append(s);
        }
    }

    /**
     * Writes an output to the error output (if set).
     */
    private void outerr(final String s) {
        if (this.con != null && !this.silent) {
            this.con.printerr(s);
        }
    }

    /**
     * Appends an output to the error output of the console (if set).
     */
    private void appenderr(final String s) {
        if (this.con != null && !this.silent) {
            this.con.appenderr(s);
        }
    }

    /**
     * Commands to execute at the beginning of each task.
     */
    public synchronized void start() {
        // Synchronized with interrupt. While myThread is set, a second call to start creates no
        // further thread.
        if (this.myThread == null) {
            this.myThread = new Thread(this);
            this.myThread.start();
        }
    }

    /**
     * Commands to execute before the task is interrupted.
     */
    public synchronized void interrupt() {
        // run stops before the next problem
        this.myThread = null;
    }

    /**
     * Commands to execute to skip the task (just this task...)
     */
    public void skipPart() {
    }

    /**
     * The test...
     */
    @Override
    public void run() {
        // The running thread is remembered so that every loop can compare it with myThread. After
        // interrupt sets myThread to null, the comparison fails and the loops stop before the next
        // problem, criteria or library.
        Thread cThread = Thread.currentThread();
        if (this.solvers.size() > 0) {
            final TreeMap<String,ArrayList<ProblemSolutionList>> results =
                    new TreeMap<String,ArrayList<ProblemSolutionList>>();
            if (this.pb != null) {
                // Counts the problems of all library and criteria pairs up front, so that each
                // problem advances the bar by the same share. For example, a pin of width 60 with
                // 30 problems gives add = 2. With no problems add would be infinite, but it is
                // never used because no problem loop body runs.
                int nprobs = 0;
                for (Library lib : this.libs) {
                    for (Criteria crit : this.crits) {
                        nprobs += lib.getProblemList(crit, null).size();
                    }
                }
                this.perc = this.pin.getLower();
                this.add = this.pin.getWidth() / nprobs;
            }
            out(getTaskName() + "...started, " + getArguments());
            for (int l = 0; cThread == this.myThread && l < this.libs.size(); l++) {
                Library lib = this.libs.get(l);
                String libname = lib.getLibName();
                HitList hl = null;
                // There is one best solvers list per library, found in BESTSOLVERSLISTDIR under
                // the results directory and named BESTSOLVERSLISTNAME_libname.BESTSOLVERSLISTEXT.
                String hlfname = Config.getResultsDir() + MyUtils.getFileSep() + ResultConstants.BESTSOLVERSLISTDIR + MyUtils.getFileSep()
                        + ResultConstants.BESTSOLVERSLISTNAME + "_" + libname + "." + ResultConstants.BESTSOLVERSLISTEXT;
                try {
                    // If loading fails, hl stays null. Every problem of this library then has no
                    // entry and is reported with "best solution unknown", and the run continues.
                    hl = HitList.load(hlfname);
                }
                catch (IOException ex) {
                    outerr("No best solvers list for " + libname + " (" + ex.getMessage() + "), please generate it!");
                }
                catch (ParseException ex) {
                    outerr("Wrong best solvers list for " + libname + ": " + ex.getMessage());
                }
                ArrayList<ProblemSolutionList> psls = new ArrayList<ProblemSolutionList>();
                for (int c = 0; cThread == this.myThread && c < this.crits.size(); c++) {
                    Criteria crit = this.crits.get(c);
                    ProblemSolutionList psl = new ProblemSolutionList(lib, crit);
                    ArrayList<Problem> problems = lib.getProblemList(crit, null);
                    // This check before each problem is what makes an interrupt take effect. The
                    // solver loop inside does not check, so a problem that has started is finished
                    // for all solvers.
                    for (int i = 0; cThread == this.myThread && i < problems.size(); i++) {
                        Problem prob = problems.get(i);
                        this.cprob = prob.getProblemName();
                        if (this.pb != null) {
                            // perc is advanced before the problem is verified, so the bar's share
                            // includes this problem. For example, with a pin lower bound of 0 and
                            // add = 2, the third problem sets 6.
                            this.perc = this.perc + this.add;
                            // The Swing bar is updated on the event dispatch thread. The runnable
                            // reads perc and cprob when it runs, so it shows the values current at
                            // that moment, rounded up and capped at 100.
                            EventQueue.invokeLater(new Runnable() {

                                @Override
                                public void run() {
                                    VerificationTask.this.pb.setValue(Math.min((int) Math.ceil(VerificationTask.this.perc),
                                                                               100));
                                    VerificationTask.this.pb.setString(VerificationTask.this.cprob);
                                }
                            });
                        }
                        HitListEntry hle = (hl != null) ? hl.getEntry(this.cprob) : null;
                        if (hle != null) {
                            // The best known objective is recorded only when the hit list has an
                            // entry for this problem.
                            psl.setFbest(this.cprob, hle.getObjective());
                        }
                        // the reference solution, verified itself, tells if the problem is easy
                        CheckedSolution ref = CheckedSolution.getCheckedSolution(prob, null, this.testAll);
                        // The reference is fetched with a null solver. Without one, refchk stays
                        // null and null is passed as the reference to every solver's verify.
                        VerifiedSolution refchk = (ref != null) ? ref.verify(hle, null) : null;
                        append(this.cprob + "...");
                        for (int s = 0; s < this.solvers.size(); s++) {
                            Solver solver = this.solvers.get(s);
                            // A solver with no result still gets a CheckedSolution built from the
                            // problem and the solver name. This way every solver appears once per
                            // problem in both the problem list and the summary.
                            CheckedSolution cs = CheckedSolution.getCheckedSolution(prob, solver, this.testAll);
                            if (cs == null) {
                                cs = new CheckedSolution(prob, solver.getSolverName());
                            }
                            VerifiedSolution vs = cs.verify(hle, refchk);
                            psl.addSolution(vs);
                            // The same VerifiedSolution object goes into both the per-criteria
                            // list and the task-wide summary.
                            this.srl.addSolution(vs);
                            append((s > 0 ? ", " : "") + solver.getSolverName() + " " + vs.getTestStatus());
                        }
                        if (hle == null) {
                            append(" (");
                            appenderr("best solution unknown");
                            append(")");
                        }
                        out(".");
                    }
                    // A criteria cut short by an interrupt is neither added to psls nor written as
                    // a table.
                    if (cThread == this.myThread) {
                        psls.add(psl);
                        writeProblemTable(psl, libname, crit.getCriteriaName());
                    }
                }
                // The library's list is stored even after an interrupt, but results reach the plot
                // only on completion.
                results.put(libname, psls);
            }
            if (cThread == this.myThread) { // job has not been interrupted
                // Handed over before the completion is reported, because the processor's finished
                // listener saves the plot of these results.
                if (this.plot != null) {
                    this.plot.setResults(results);
                }
                taskCompleted();
            }
            else {
                taskInterrupted();
            }
        }
        else {
            // With no solvers, nothing is loaded or written, and the listener receives taskFailed.
            taskFail("No solvers selected.");
        }
    }

    /**
     * Writes the problem table of a library and criteria, with the columns of the table configuration.
     */
    private void writeProblemTable(final ProblemSolutionList psl,
                                   final String libname,
                                   final String critname) {
        // The keys are in the order of the toLatexFile parameters: n, m, fbest, objective, status,
        // time, splits, check error, test status. parseBoolean is true only for "true" in any
        // case, so a missing or different property hides that column.
        String[] keys = {"TABLE_N", "TABLE_M", "TABLE_FBEST", "TABLE_OBJ", "TABLE_STATUS", "TABLE_TIME",
                "TABLE_SPLITS", "TABLE_CHKERR", "TABLE_TESTSTATUS"};
        boolean[] b = new boolean[keys.length];
        for (int i = 0; i < keys.length; i++) {
            b[i] = Boolean.parseBoolean(Config.getProperty(keys[i]));
        }
        String sumdir = Config.getResultsDir() + MyUtils.getFileSep() + ResultConstants.SUMMARYDIR;
        try {
            // The table is written to the summary directory as PROBTABNAME_libname_critname. A
            // write failure is reported on the console and the run goes on.
            Config.getLatexFileCreator().generate(psl.toLatexFile(b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7], b[8]),
                                                  sumdir, ResultConstants.PROBTABNAME + "_" + libname + "_" + critname, false);
        }
        catch (IOException ex) {
            outerr("Cannot write the problem table of " + libname + ": " + ex.getMessage());
        }
    }

    /**
     * Tells the task listener that the task is rejected. Calls taskFailed method if TaskListener is given.
     */
    private void taskFail(final String message) {
        outerr(getTaskName() + " failed: " + message);
        if (this.tl != null) {
            this.tl.taskFailed(new TaskEvent(this, "The test failed: " + message));
        }
    }

    /**
     * Informs the task listener that the task has been interrupted.
     */
    private void taskInterrupted() {
        // Reached when myThread no longer matches the running thread after the loops end.
        out(getTaskName() + " skipped.");
        if (this.tl != null) {
            this.tl.taskInterrupt(new TaskEvent(this, "The test was interrupted!"));
        }
    }

    /**
     * Informs the task listener that the task has been completed.
     */
    private void taskCompleted() {
        out(getTaskName() + " completed.");
        if (this.tl != null) {
            this.tl.taskCompleted(new TaskEvent(this, "Completed the test."));
        }
    }

}
