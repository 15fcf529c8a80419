package testenvironment.model;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JProgressBar;

import testenvironment.results.ResultConstants;

import tools.MyUtils;
import tools.console.Console;
import tools.math.interval.real.RealInterval;
import tools.shell.ShellCommand;
import tools.shell.ShellCommandResult;
import tools.shell.ShellException;
import tools.taskprocessor.FileProgresser;
import tools.taskprocessor.Task;
import tools.taskprocessor.TaskEvent;
import tools.taskprocessor.TaskListener;

/**
 * The class defining tasks to be processed by the TaskProcessor 
 * 
 */
public class TestEnvTask implements Runnable, Task {

    /**
     * The thread executing the task; it is set to null when the task
     * is interrupted.
     */
    private volatile Thread myThread = null;

    /**
     * The polling delay time of a FileProgresser object in ms.
     */
    private long delay = 50;

    /**
     * The list of the input problems parts of a task. 
     */
    private ArrayList<Problem> problist;

    /**
     * The possible problem source library of a task.
     */
    private Library lib;

    /**
     * The criteria defining the problem list, when the problist is missing.
     */
    private Criteria crit;

    /**
     * The solver used for the task.
     */
    private Solver solver;

    /**
     * The command name of the task ("Convert", "Solve", "Analyze", "Check", "Check reference solutions", "Generate Dag Info", "Generate Dags", "Export").
     */
    private String command;

    /**
     * The shell command currently executed for the task.
     */
    private ShellCommand sc;

    /**
     * The event listener.
     */
    private TaskListener tl;

    /**  
     * The output console.
     */
    private Console con;

    /**
     * Use a silent version for the console output.
     */
    private boolean silent;

    /**
     * Debug mode for the command lines and the console output.
     */
    private boolean debug;

    /**
     * Overwrite/redo the task even when the output file/files
     * is/are already present.
     */
    private boolean overwrite;

    /**
     * Delete the old results before the execution.
     */
    private boolean delold;

    /**
     * Only delete old results.
     */
    private boolean onlydelold;

    /**
     * The graphical progress bar for displaying the task processing.
     */
    private JProgressBar pb;

    /**
     * The range of the progress bar.
     */
    private RealInterval pin;

    /**
     * The task progress observer.
     */
    private FileProgresser fp;

    /**
     * The converter used for the Export command.
     */
    private String converter;

    /**
     * The export directory used for the Export command.
     */
    private String exportDir;

    /**
     * Creates a new task.
     * @param lib The source library for the problems concerned and for
     * the program cwd as well. 
     * @param crit The criteria defining the problem list.
     * @param solver The task solver that defines the needed work directories
     * @param command The command to execute ("Convert", "Solve", "Analyze", "Check", "Check reference solutions", "Generate Dag Info", "Generate Dags", "Export")
     */
    public TestEnvTask(Library lib, Criteria crit, Solver solver,
            String command) {
        // This delegates with a null list so that run() resolves problems from the library and the
        // criteria. crit and solver are set only after the delegate has reset them to null.
        this(lib, null, command);

        this.crit = crit;
        this.solver = solver;

    }

    /**
     * Creates a new task.
     * @param lib The source library for the problems concerned and for
     * the program cwd as well. 
     * @param crit The criteria defining the problem list; null in case
     * of tasks that contain all library problems.
     * @param solver The task solver that defines the needed work directories
     * @param converter The converter to be used for the Export command.
     * @param exportDir The export directory used for the Export command.
     */
    public TestEnvTask(Library lib, Criteria crit, Solver solver,
            String converter, String exportDir) {
        // For Export with null criteria, the list is fixed to all library problems now. Otherwise
        // it is resolved in run().
        this(lib, crit, solver, "Export");
        
        if (crit == null) {
            problist = lib.getAllProblems();
        }
        
        this.converter = converter;
        this.exportDir = exportDir;
    }

    /**
     * Creates a new task used when the problist is already determined.
     * @param lib The possible source library for the problems.
     * @param problist The list of the problems concerned with the task.
     * @param command The command to execute ("Convert", "Solve", "Analyze", "Check", "Check reference solutions", "Generate Dag Info", "Generate Dags"). 
     */
    public TestEnvTask(Library lib, ArrayList<Problem> problist, String command) {
        // By default, existing outputs are redone (overwrite is true) and nothing is deleted
        // beforehand.
        this.lib = lib;
        this.crit = null;
        this.problist = problist;
        this.solver = null;
        this.command = command;
        silent = false;
        debug = false;
        overwrite = true;
        delold = false;
        onlydelold = false;

    }

    /**
     * Sets the polling delay time of a FileProgresser object 
     * @param delay the polling delay time in ms
     */
    public void setDelay(long delay) {
        // This is the sleep interval used while waiting for the progresser to finish.
        this.delay = delay;
    }

    /**
     * Returns with the task name.
     * @return The task name.
     */
    public String getTaskName() {
        // In delete-only mode the name reflects clearing, e.g. "==>Clear solve results".
        if (onlydelold) {
            return "==>Clear " + command.toLowerCase() + " results";
        }
        return "==>" + command;
    }

    /**
     * Returns a string description of the task arguments.
     * @return The library, criteria and solver names of the task.
     */
    public String getArguments() {
        // Missing parts are left out. With no library, criteria or solver the result is just ".".
        String args = lib != null ? "Library: " + lib.getLibName() : "";
        args += crit != null ? " Criteria: " + crit.getCriteriaName() : "";
        args += solver != null ? " Solver: " + solver.getSolverName() : "";

        return args + ".";
    }

    /**
     * Sets a task listener receiving task events like failure or completion.
     * @param tl The task listener.
     */
    public void setTaskListener(TaskListener tl) {
        this.tl = tl;
    }

    /**
     * Sets a graphical progress bar to display the task execution.
     * @param pb The progrees bar.
     * @param pin The range of the progress bar.
     */
    public void setProgressBar(JProgressBar pb, RealInterval pin) {
        this.pb = pb;
        this.pin = pin;
    }

    /**  
     * Sets the output console.
     * @param con The output console.
     */
    public void setConsole(Console con) {
        this.con = con;
    }

    /**
     * Sets the console output off
     * @param enabled Silence enabled.
     */
    public void setSilent(boolean enabled) {
        silent = enabled;
    }

    /**
     * Sets the debug mode
     * @param enabled Debug enabled.
     */
    public void setDebug(boolean enabled) {
        debug = enabled;
    }

    /**
     * If it is not set, the problems having already an output 
     * are skipped by the task execution.
     * @param overwrite
     */
    public void setOverwriteResults(boolean overwrite) {
        this.overwrite = overwrite;
    }

    /**
     * If it is set, the previous outputs for the concerned problems 
     * by the task execution are removed.
     * @param delold
     */
    public void setDeleteOldResults(boolean delold) {
        this.delold = delold;
    }

    /**
     * If it is set, only deletes old results and no execution follows.
     * @param onlydelold
     */
    public void setOnlyDeleteOldResults(boolean onlydelold) {
        this.onlydelold = onlydelold;
    }

    /**
     * Adds a normal output line to the configured console.
     * @param s The output line.
     */
    public void out(String s) {
        // Output is dropped when no console is set or silent mode is on.
        if (con != null && !silent) {
            con.println(s);
        }
    }

    /**
     * Appends an output line to the configured console.
     * @param s The output line.
     */
    public void append(String s) {
        if (con != null && !silent) {
            con.append(s);
        }
    }

    /**
     * Adds a failure output line to the configured console.
     * @param s The output line.
     */
    public void outerr(String s) {
        if (con != null && !silent) {
            con.printerr(s);
        }
    }

    /**
     * Appends a failure output line to the configured console.
     * @param s The output line.
     */
    public void appenderr(String s) {
        if (con != null && !silent) {
            con.appenderr(s);
        }
    }

    /**
     * Starts the task execution in a separate thread.
     */
    synchronized public void start() {
        // This does nothing while a thread is set. After interrupt() clears myThread, a new thread
        // can be started.
        if (myThread == null) {
            myThread = new Thread(this);
            myThread.start();
        }
    }

    /**
     * Interrupts the task execution by setting the thread running reference 
     * of the task to null.
     */
    synchronized public void interrupt() {
        // Clearing myThread is the signal that run() polls between problems and while waiting. The
        // running shell command is stopped as well.
        myThread = null;
        if (fp != null) fp.stop();
        if (sc != null) {
            sc.stopExecution();
            sc = null;
        }
    }

    /**
     * Interrupts only the current step of the task execution, which means that 
     * the current execution of a shell command is terminated.
     */
    synchronized public void skipPart() {
        // myThread is left as it is, so only the current shell command ends and the loop continues
        // with the next problem.
        if (fp != null) fp.stop();
        if (sc != null) {
            sc.stopExecution();
            sc = null;
        }

    }

    /**
     * Processes a tasks with the given command receiving the appropriate 
     * shell command from the configuration. Creates a FileProgresser
     * object continuously observing the task processing from files. Checks
     * the validity of the shell command and resolves it by replacing the path
     * mappings, other user settings and some built-in symbols and then 
     * executes it. Handles some exceptions, makes some action or fails 
     * in case of abnormal termination.
     */
    @Override
    public void run() {
        out(getTaskName() + "...started, " + getArguments());

        Thread cThread = Thread.currentThread();

        String inpdir = "";
        String resdir = "";
        String solverpath = "";
        String languagepath = "";
        String inext = "";
        String inext2 = "";
        String outext = "";
        String outext2 = "";
        String sourcedir = "";
        String sourcedir2 = "";
        String targetdir = "";
        String redirect = "";

        ShellCommand comm = null;

        // On non-Unix systems, path arguments are wrapped in double quotes so that a path
        // containing spaces stays one argument.
        String delim = MyUtils.isUnix() ? "" : "\"";

        // The solver paths may be empty, but if given they must exist. Solve needs at least one of
        // them.
        if (solver != null) { //resolve the solver dependent directories and paths
            String libname = lib.getLibName();
            resdir = solver.getCurrentSolverResDirForLib(libname);
            // A null result directory is reported as a computer name failure.
            if (resdir == null) {
                taskFail("Failed to obtain a valid computer name!");
                return;
            }
            inpdir = solver.getSolverInputFileDirForLib(libname);
            solverpath = solver.getSolverPath();
            if (!solverpath.isEmpty() && !new File(solverpath).exists()) {
                taskFail("The solver path " + solverpath + " is wrong, check the solver configuration!");
                return;
            }
            languagepath = solver.getLanguagePath();
            if (!languagepath.isEmpty() && !new File(languagepath).exists()) {
                taskFail("The solver language path " + languagepath + " is wrong, check the solver configuration!");
                return;
            }
            if (solverpath.isEmpty() && languagepath.isEmpty() && command.equals("Solve")) {
                taskFail("The both the solver path and the solver language path are empty, check the solver configuration!");
                return;
            }
        }

        // Convert reads .dag files from the library directory and writes the solver input format
        // into the solver input directory.
        if (command.equals("Convert")) { //set mappings for converting dag files to the solver input format
            inext = "dag";
            outext = solver.getInputExt();
            if (outext == null || outext.length() == 0) {
                taskFail("Input extension for the solver " + solver.getSolverName() + " is missing, check the "
                        + "solver configuration!");
                return;
            }
            sourcedir = lib.getLibDir();
            targetdir = inpdir;
            try {
                comm = solver.getCommand(command);
            } catch (ShellException ex) {
                taskFail(ex.getMessage());
                return;
            }
        } else if (command.equals("Solve")) { //set mappings for solving dag problems
            inext = solver.getInputExt();
            if (inext == null || inext.length() == 0) {
                taskFail("Input extension for the solver " + solver.getSolverName() + " is missing, check the "
                        + "solver configuration!");
                return;
            }
            outext = solver.getOutputExt();
            if (outext == null || outext.length() == 0) {
                taskFail("Output extension for the solver " + solver.getSolverName() + " is missing, check the "
                        + "solver configuration!");
                return;
            }
            sourcedir = inpdir;
            targetdir = resdir;
            try {
                comm = solver.getCommand(command);
            } catch (ShellException ex) {
                taskFail(ex.getMessage());
                return;
            }
        } else if (command.equals("Analyze")) { //set mappings for analyzing solver outputs
            inext = solver.getOutputExt();
            if (inext == null || inext.length() == 0) {
                taskFail("Output extension for the solver " + solver.getSolverName() + " is missing, check the "
                        + "solver configuration!");
                return;
            }
            outext = "res";
            targetdir = resdir;
            sourcedir = resdir;
            try {
                comm = solver.getCommand(command);
            } catch (ShellException ex) {
                taskFail(ex.getMessage());
                return;
            }
        } else if (command.equals("Check") || command.equals("Check reference solutions")) { //set mappings for checking solver outputs or reference solutions
            inext = "dag";
            inext2 = "res";
            outext = "chk";
            outext2 = "inf";
            sourcedir = lib.getLibDir();
            if (command.equals("Check")) {
                targetdir = resdir;
                sourcedir2 = resdir;
            } else {
                sourcedir2 = targetdir = lib.getLibSolDir();
            }
            // These arguments are appended to the checker command. Their placeholders are filled
            // in later.
            final String[] args = new String[]{delim + "%<SOURCEDIR>%" + MyUtils.getFileSep() + "%<PROBLEM>%" + delim,
                delim + "%<SOURCEDIR2>%" + MyUtils.getFileSep() + "%<PROBLEM2>%" + delim,
                delim + "%<TARGETDIR>%" + MyUtils.getFileSep() + "%<PROB>%" + delim
            };
            comm = Config.getSolcheck();
            if (comm != null) {
                comm.addArgs(args);
            }
        } else if (command.equals("Generate Dag Info")) { //set mappings for generating dag information
            inext = "dag";
            outext = "di";
            sourcedir = targetdir = lib.getLibDir();
            // The second argument is a redirect marker, so the tool's standard output becomes
            // <prob>.di in the library directory.
            final String[] args = new String[]{delim + "%<SOURCEDIR>%" + MyUtils.getFileSep() + "%<PROBLEM>%" + delim,
                "%->" + delim + "%<TARGETDIR>%" + MyUtils.getFileSep() + "%<PROB>%" + "." + "%<OUTEXT>%"+delim+"<X>%"};
            comm = Config.getDaginfo();
            if (comm != null) {
                comm.addArgs(args);
            }
        } else if (command.equals("Generate Dags")) {//set mappings for generating dag format problems of the ampl ones
            // Generate Dags cannot run without an ampl executable, so it fails before any command
            // is built.
            if (!Config.hasValidAmplPath()) {
                taskFail("A valid path to the ampl executable is required for the conversion.\n"
                        + "Please set Config->Variables->AMPLPATH to in the menu of the main window.");
                return;
            }
            inext = "mod";
            outext = "dag";
            sourcedir = targetdir = lib.getLibDir();
            comm = Config.getAmpl2Dag("%<SOURCEDIR>%" + MyUtils.getFileSep() + "%<PROBLEM>%");
        } else if (command.equals("Export")) {
            inext = "dag";
            // The output extension and the command both come from the chosen converter. Standard
            // output is redirected into exportDir.
            outext = Config.getConverterExt(converter);
            sourcedir = lib.getLibDir();
            targetdir = exportDir;
            String[] args = new String[2];
            args[0] = delim + "%<SOURCEDIR>%" + MyUtils.getFileSep() + "%<PROBLEM>%" + delim ;
            args[1] = "%->" + delim + exportDir+MyUtils.getFileSep()+"%<PROB>%" + "." + "%<OUTEXT>%"+delim+"<X>%";
            comm = Config.getConverter(converter);
            if (comm != null) {
                comm.addArgs(args);
            }
        }

        // A null command means the branch found no configured command or the command name was not
        // recognised.
        if (comm == null) {
            taskFail("Command generation error, check the script extension properies in the configuration!");
            return;
        }

        File f = new File(sourcedir);
        if (!f.exists()) {
            taskFail("Input direcctory " + sourcedir + " is missing!");
            return;
        }
        f = new File(targetdir);
        // The target directory is created only when missing, and only its last path level is
        // created.
        if (!f.exists()) {//create the input or the result directory if missing
            f.mkdir();
            out("Directory " + targetdir + " created!");
        }

        // The problem list is resolved lazily from the library and the criteria. The dag info
        // check covers all library problems, not only the selected ones, and it only warns.
        if (problist == null && lib != null && crit != null) { //library+criteria pair is specified as sources
            problist = lib.getProblemList(crit, solver);

            //check the correctness of the dag info 
            ArrayList<String> wrong = new ArrayList<String>();
            for (Problem prob : lib.getAllProblems()) {
                if (!prob.isDagInfoOk()) {
                    wrong.add(prob.getProblemName());
                }
            }
            if (wrong.size() > 0) {
                append("Missing or malformed dag information files:");
                String err = "";
                for (String s : wrong) {
                    err = err + s + ", ";
                }
                // This drops the trailing ", " and ends the line with ".". The list is never empty
                // here.
                err = err.substring(0, err.length() - 2) + ".";
                outerr(err);
            }

        }

        if (problist == null) {
            taskFail("The input problem list is missing!");
            return;
        }

        if (problist.size() == 0) {
            taskFail("No valid problems found!");
            return;
        }

        //delete old results if needed
        if (delold || onlydelold) {
            String del = "";
            if (problist.size() > 0) {
                for (Problem p : problist) {
                    File fi = new File(targetdir + MyUtils.getFileSep() + p.getProblemName() + "." + outext);
                    if (fi.exists()) {
                        if (!fi.delete()) {
                            outerr("Could not delete the file " + fi.getName() + "!");
                        } else {
                            del += fi.getName() + ", ";
                        }
                    }
                    if (outext2.length()>0) {
                        fi = new File(targetdir + MyUtils.getFileSep() + p.getProblemName() + "." + outext2);
                        if (fi.exists()) {
                            if (!fi.delete()) {
                                outerr("Could not delete the file " + fi.getName() + "!");
                            } else {
                                del += fi.getName() + ", ";
                            }
                        }
                    }
                }
            }
            if (del.length() > 0) {
                out("Old result files deleted:" + del.substring(0, del.length() - 2) + ".");
            } else {
                out("No old result files found.");
            }
        }

        // With onlydelold set, the task completes after deletion even if nothing was deleted.
        if (onlydelold) { //no other action
            taskCompleted();
            return;
        }

        if (problist.size() > 0) { //check for the availability of the input files 
            // A problem stays only if its primary input and, when sourcedir2 is set, its second
            // input both exist.
            ArrayList<Problem> cprobl = new ArrayList<Problem>();
            ArrayList<String> missing = new ArrayList<String>();
            for (Problem prob : problist) {
                boolean inputok = true;
                File fi = new File(sourcedir + MyUtils.getFileSep() + prob.getProblemName() + "." + inext);
                if (!fi.exists()) {
                    missing.add(fi.getName());
                    inputok = false;
                }
                if (sourcedir2.length() > 0) {
                    File fi2 = new File(sourcedir2 + MyUtils.getFileSep() + prob.getProblemName() + "." + inext2);
                    if (!fi2.exists()) {
                        missing.add(fi2.getName());
                        inputok = false;
                    }
                }
                if (inputok) {
                    cprobl.add(prob);
                }
            }
            // display missing files
            if (missing.size()>0) {
                append("Missing input files: ");
                String err = "";
                for (String s : missing) {
                    err += s + ", ";
                }
                err = err.substring(0, err.length()-2) + ".";
                outerr(err);
            }
            // From here on, the list holds only problems whose inputs all exist.
            problist = cprobl;


            //skip the problems having existing results if needed
            if (overwrite==false) {
                ArrayList<Problem> cprobl1 = new ArrayList<Problem>();
                ArrayList<Problem> existing = new ArrayList<Problem>();
                for (Problem prob : problist) {
                    // Only the primary output (outext) decides whether a problem is skipped;
                    // outext2 is not tested.
                    if (!new File(targetdir, prob.getProblemName() + "." + outext).exists()) {
                        cprobl1.add(prob);
                    } else {
                        existing.add(prob);
                    }
                }
                if (existing.size()>0) {
                    append("Since results for them already exists, the following problems are skipped: ");
                    String err = "";
                    for (Problem s : existing) {
                        err += s.getProblemName() + ", ";
                    }
                    err = err.substring(0, err.length() - 2) + ".";
                    outerr(err);
                }
                problist = cprobl1;
            }



            // Filtering can empty a list that was non-empty at the start.
            if (problist.isEmpty()) {
                taskFail("No valid problems found!");
                return;
            }

            //display the list of problems processed
            StringBuilder s = new StringBuilder();
            s.append("Problems:");
            for (Problem prob : problist) {
                s = s.append(prob.getProblemName()).append(", ");
            }
            out(s.substring(0, s.length() - 2) + ".");

            // These are the expected outputs, one per problem in targetdir. The progresser
            // measures progress by their appearance.
            ArrayList<File> outputs = new ArrayList<File>();
            for (Problem prob : problist) {
                outputs.add(new File(targetdir, prob.getProblemName() + "." + outext));
            }

            fp = new FileProgresser(outputs, pb, pin);

            //create cpu info file in the result directory if needed
            if (targetdir.equals(resdir)) {
                String cpuinfo = resdir + MyUtils.getFileSep() + ResultConstants.CPUSPEEDINFOFILE;
                File fi = new File(cpuinfo);
                if (!fi.exists()) {
                    String s1 = "CPU " + MyUtils.getTotalSpeed() + " Mhz";
                    try {
                        MyUtils.writeFile(cpuinfo, s1, false);
                        out("Cpu information file created!");
                    } catch (IOException ex) {
                        outerr(ex.toString());
                    }
                } else {
                    out("Cpu information file found!");
                }
            }

            // A timeout of -1 means unset. The criteria value is tried first, then the configured
            // default.
            int timeout = -1;
            if (crit != null) {
                timeout = crit.getTimeout();
            }
            if (timeout == -1) {
                timeout = Config.getDefaultTimeout();
            }


            // Built-in symbols are replaced before Config.setProps. SOURCEDIR is left for later
            // because its value depends on the execution mode.
            comm = comm.replace("%<SOLVERPATH>%", solverpath);
            comm = comm.replace("%<LANGUAGEPATH>%", languagepath);
            comm = comm.replace("%<EXTERNALDIR>%", Config.getExternalDir());
            comm = comm.replace("%<TARGETDIR>%", targetdir);
            comm = comm.replace("%<TIMEOUT>%", "" + timeout);
            if (solver != null) {
                comm = comm.replace("%<STRATEGY>%", solver.getStrategy());
            }

            comm = comm.replace("%<INEXT>%", inext);
            comm = comm.replace("%<OUTEXT>%", outext);


            comm = Config.setProps(comm);

            //set the debug mode if needed
            int ind = -1;
            // Each pass rewrites one argument and removes its first debug marker, so find()
            // eventually returns -1. The text between "%<DEBUG=" and ">%" is kept only in debug
            // mode.
            while ((ind = comm.find("*%<DEBUG=*>%*")) != -1) {
                int bind;
                int eind;
                String rep;
                String arg = comm.getArg(ind);

                bind = arg.indexOf("%<DEBUG=");
                // eind is an absolute index: the offset of ">%" inside the tail that starts at
                // bind, plus bind. For "x%<DEBUG=-v>%y" bind is 1 and eind is 11, so rep is "-v"
                // and the argument becomes "x-vy" in debug mode and "xy" otherwise.
                eind = bind + arg.substring(bind).indexOf(">%");
                if (eind==-1) {
                    taskFail("Incorrect debug variable found at position "+bind+
                                " of the command line '"+comm+"' !");
                    return;
                }
                rep = arg.substring(bind+"%<DEBUG=".length(), eind);
                String s1 = arg.substring(0, bind);
                if (debug) s1 += rep;
                arg = s1 + arg.substring(eind+">%".length());
                comm.setArg(ind, arg);
            }

            //set the redirection if needed
            while ((ind = comm.find("*%->*<X>%")) != -1) {
                int bind;
                int eind;
                String arg= comm.getArg(ind);

                bind = arg.indexOf("%->");
                eind = bind + arg.substring(bind).indexOf("<X>%");
                if (eind==-1) {
                    taskFail("Incorrect redirect variable found at position "+bind+
                                " of the command line '"+arg+"' !");
                    return;
                }
                redirect = arg.substring(bind+"%->".length(), eind);
                arg = arg.substring(0, bind) + arg.substring(eind+"<X>%".length());
                comm.setArg(ind, arg);
            }



            try {
                // Solve gets only the solver environment. Other commands also get the global one,
                // and the solver environment is added after it.
                if (!command.equals("Solve")) {
                    comm.addEnvironment(Config.getEnvironment());
                }
                if (solver != null) {
                    comm.addEnvironment(solver.getEnvironment());
                }

            } catch (ShellException ex) {
                taskFail(ex.getMessage());
                return;
            }

            // Configuration substitution can leave an empty command line, for example for a solver
            // that needs no such step.
            if (comm.getCommand().length() == 0) {
                taskFail("Empty command line found, maybe " + command.toLowerCase() + " is not needed"
                        + (solver != null ? " for " + solver.getSolverName() : "") + "?!");
                return;
            }

            // In problem-list mode the command runs once for all problems. SOURCEDIR then maps to
            // the solver script directory, where the list file is written.
            if (comm.contains("%<PROBLIST>%")) { // a problem list file is needed for the execution

                comm = comm.replace("%<SOURCEDIR>%", solver.getScriptDir());

                try {
                    String cont = "";
                    for (Problem s1 : problist) {
                        // The list holds one full input path per line, e.g. "<sourcedir>/p1.nl".
                        cont += sourcedir + MyUtils.getFileSep() + s1.getProblemName() + "." + inext + "\n";
                    }

                    // The list file name is derived from the command, e.g. "solveplist.lst" for
                    // Solve. It is overwritten on every run.
                    String plfnam = command.toLowerCase() + "plist.lst";
                    MyUtils.writeFile(solver.getScriptDir()
                            + MyUtils.getFileSep() + plfnam, cont, false);
                    comm = comm.replace("%<PROBLIST>%", plfnam);
                    if (debug) {
                        out(comm.toString());
                    }
                    fp.start();
                    // If interrupt() ran before this point, the command is not executed, and the
                    // check after the branches reports the task as interrupted.
                    if (cThread == myThread) {
                        sc = comm;
                        ShellCommandResult res = sc.execute();

                        // A run counts as failed on a non-zero exit code or on any text written to
                        // standard error. Standard output is used as the message only when
                        // standard error is empty.
                        if (res.getExitCode() != 0 || !res.getErrorString().isEmpty()) {   //failed execution
                            String msg = res.getErrorString();
                            if (msg == null || msg.isEmpty()) {
                                msg = res.getOutputString();
                            }
                            // The prefix with the separator is removed before the bare directory,
                            // so "dir/p.dag" becomes "p.dag" and not "/p.dag".
                            msg = msg.replace(sourcedir + MyUtils.getFileSep(), "");
                            msg = msg.replace(sourcedir, "");
                            msg = msg.replace(targetdir + MyUtils.getFileSep(), "");
                            msg = msg.replace(targetdir, "");
                            taskFail("Failed to execute the command '" + comm + "'!\nExit Code:"
                                    + res.getExitCode() + "\nMessage:" + msg);
                            fp.stop();
                            return;
                        }
                        if (redirect.length() > 0) { //redirect if needed
                            // In list mode the redirect target may refer to the list file or the
                            // script directory, but not to a single problem.
                            redirect = redirect.replace("%<PROBLIST>%", plfnam);
                            redirect = redirect.replace("%<SOURCEDIR>%", solver.getScriptDir());
                            MyUtils.writeFile(redirect, res.getOutputString(), false);
                        }
                    }
                } catch (InterruptedException ex) {
                    taskInterrupted();
                    return;
                } catch (Exception ex) {
                    taskFail("Failed to execute the command '" + comm + "'! \nMessage:" + ex.getMessage());
                    fp.stop();
                    return;
                }


            } else { // one problem per script execution

                // Per-problem mode needs one of PROBLEM or PROB, or every execution would be the
                // same command line.
                if (!comm.contains("%<PROBLEM>%") && !comm.contains("%<PROB>%")) {
                    taskFail("The command line '" + comm + "' should contain a "
                            + "%<PROBLIST>%" + " or a " + "%<PROBLEM>%" + " entry!");
                    fp.stop();
                    return;
                }

                // SOURCEDIR and SOURCEDIR2 are replaced once here. PROBLEM, PROBLEM2 and PROB are
                // replaced per problem on a copy, so comm keeps its placeholders.
                comm = comm.replace("%<SOURCEDIR>%", sourcedir);
                comm = comm.replace("%<SOURCEDIR2>%", sourcedir2);

                boolean err = false;
                fp.start(); //starts the task progress observer
                Iterator<Problem> it = problist.iterator();

                while (it.hasNext()   //more problems to be processed
                        && cThread == myThread) {  //the task was not terminated by interrupt()
                    Problem prob = it.next();    //get the next problem to be processed

                    String pnam = prob.getProblemName();
                    String probname1 = pnam + "." + inext;
                    String probname2 = pnam + "." + inext2;

                    /* Skip the actual problem if an each required input file is not present, though 
                     * normally it cannot happen
                     */
                    if (!new File(sourcedir + MyUtils.getFileSep() + probname1).canRead()) {
                        outerr(probname1 + "...missing.");
                        err = true;
                        continue;
                    }
                    if (inext2.length() != 0 && ! //check the availability of the additional input file if needed
                            new File(sourcedir2 + MyUtils.getFileSep() + probname2).canRead()) {
                        outerr(probname2 + "...missing.");
                        err = true;
                        continue;
                    }

                    ShellCommand c;
                    c = comm.replace("%<PROBLEM>%", probname1);
                    c = c.replace("%<PROBLEM2>%", probname2);
                    c = c.replace("%<PROB>%", prob.getProblemName());

                    if (debug) {
                        out(c.toString());
                    }

                    try {
                        append(pnam + "...");

                        sc = c;
                        ShellCommandResult res = sc.execute();

                        // If interrupt() cleared myThread during the execution, the result is
                        // discarded without any output.
                        if (cThread == myThread) { //the task was not terminated by interrupt
                            if (res.getExitCode() != 0 || !res.getErrorString().isEmpty()) {
                                String msg = res.getErrorString();
                                if (msg == null || msg.isEmpty()) {
                                    msg = res.getOutputString();
                                }
                                msg = msg.replace(sourcedir + MyUtils.getFileSep(), "");
                                msg = msg.replace(sourcedir, "");
                                msg = msg.replace(targetdir + MyUtils.getFileSep(), "");
                                msg = msg.replace(targetdir, "");
                                String outmsg = "error!";
                                if (debug) {
                                    outmsg += "\nCode:" + res.getExitCode()
                                            + "\nMessage:" + msg;
                                }
                                outerr(outmsg);

                                err = true;
                            } else { //redirection maybe defined; should be one of the scripts command arguments
                                out("success.");
                                if (redirect.length() > 0) {
                                    String r = redirect;
                                    r = r.replace("%<SOURCEDIR>%", sourcedir);
                                    r = r.replace("%<SOURCEDIR2>%", sourcedir2);
                                    r = r.replace("%<PROBLEM>%", probname1);
                                    r = r.replace("%<PROBLEM2>%", probname2);
                                    r = r.replace("%<PROB>%", prob.getProblemName());
                                    // The delimiter quotes are needed only on the command line.
                                    // They are stripped here because r is used directly as a file
                                    // path.
                                    r = r.replace("\"", "");
                                    MyUtils.writeFile(r, res.getOutputString(), false);
                                }
                            }
                        }
                    } catch (InterruptedException ex) {
                        outerr("skipped!");
                        err = true;
                    } catch (Exception ex) {
                        outerr("error!");
                        taskFail("Failed to execute the command '" + c + "'!\nMessage:" + ex.getMessage());
                        fp.stop();

                        return;
                    }
                }
                // err stays set once a problem failed or was skipped, whose output will not come.
                // When it is set, the progresser is stopped and dropped, so the wait below is
                // skipped.
                if (err) {
                    fp.stop();
                    fp = null;
                }
            }

            // This waits until the progresser finds all expected output files. It is left early
            // once interrupt() clears myThread.
            if (cThread == myThread && fp != null) { //wait till the completion of the FileProgress object (the number of required files are found)
                while (cThread == myThread && !fp.isFinished()) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException ex) {
                        // An interrupted sleep is treated like interrupt(), so the task ends as
                        // interrupted and not completed.
                        myThread = null;
                    }
                }
            }

            // myThread is null only after interrupt() or an interrupted wait.
            if (myThread != null) {
                taskCompleted();
            } else {
                taskInterrupted();
            }

        } else {
            taskFail("No valid input problems found!");
        }
    }

    //replaces the setting on a command argument by a "." if it is empty on unix
    //thus ensuring that an argument is passed even if it is empty
    private ShellCommand commReplace(ShellCommand comm, String key, String value) {
        if (value.isEmpty() && MyUtils.isUnix()) {
            value = ".";
        }
        return comm.replace(key, value);
    }

    /**
     * Displays the task parameters like solver, command and problems.
     * @return The task parameters.
     */
    @Override
    public String toString() {
        // The "(running)" prefix appears only when called from the task's own thread.
        StringBuilder buf = new StringBuilder();
        buf.append("[").append(myThread == Thread.currentThread() ? "(running)" : "").
                append(solver != null ? solver.getSolverName() + " ; " : "").append(command).append(" ; ");
        for (Problem prob : problist) {
            buf.append(prob.getProblemName()).append(", ");
        }
        buf.delete(buf.length() - 2, buf.length());
        buf.append("]");
        return buf.toString();
    }

    //sends a task event to the configured task listener when the task failed
    private void taskFail(String message) {
        outerr(getTaskName() + " failed: " + message);
        if (tl != null) {
            tl.taskFailed(new TaskEvent(this, message));
        }
    }

    //sends a task event to the configured task listener when the task was interrupted
    private void taskInterrupted() {
        out(getTaskName() + " skipped.");
        if (tl != null) {
            tl.taskInterrupt(new TaskEvent(this, ""));
        }
    }

    //sends a task event to the configured task listener when the task completed
    private void taskCompleted() {
        out(getTaskName() + " completed.");
        if (tl != null) {
            tl.taskCompleted(new TaskEvent(this, ""));
        }
    }

}
