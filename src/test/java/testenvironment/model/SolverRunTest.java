/*
 * Runs whole task sequences end to end on a copy of the stubs tree in a temporary folder.
 * copyWorkspace points the Config directory settings at that copy, rewrites the sample solver's
 * SOLVERPATH as an absolute path, and records the old settings so restoreSettings can put them
 * back. Each test builds a Selection and starts its tasks through a TaskProcessor whose console
 * and listener write into the out buffer and the told queue. It then waits for the closing event
 * and checks the console text and the files in the result folders. The Order annotations matter:
 * later tests read, delete or rebuild results that earlier runs left in the shared copy.
 */
package testenvironment.model;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import tools.MyUtils;
import tools.console.Console;
import tools.taskprocessor.Task;
import tools.taskprocessor.TaskProcessor;
import tools.taskprocessor.TaskProcessorEvent;
import tools.taskprocessor.TaskProcessorListener;

/**
 * Runs the solver tasks of a Selection through a TaskProcessor on a copy of the sample working
 * directory, with the stand-in solver and checker. The tests build on each other's results.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SolverRunTest {

    /**
     * Problem names the first full run on library sample with criteria all must produce a
     * converted file, a .res and a .chk for.
     */
    private static final String[] PROBLEMS = {"csp1", "infeas1", "opt1", "opt2", "opt3"};

    /**
     * Static, so JUnit makes a single temporary folder for the whole class, which all ordered
     * tests share through ws.
     */
    @TempDir
    static Path tmp;

    /**
     * Workspace folder inside the copy, set once in copyWorkspace and used by every test to build
     * paths.
     */
    private static Path ws;

    /** The settings the tests change, with their values before. */
    private static final Properties before = new Properties();

    /** The console of the runs. */
    private final StringBuffer out = new StringBuffer();

    /** What the processor listener was told. */
    private final BlockingQueue<String> told = new LinkedBlockingQueue<String>();

    /**
     * Must run before any test, since every later Config lookup should resolve into the copy
     * rather than into the checked-in stubs.
     */
    @BeforeAll
    static void copyWorkspace() throws IOException {
        // Resolved against the directory the tests run in, so a stubs folder is expected there.
        Path stubs = Path.of("stubs").toAbsolutePath();
        // Files.walk yields each folder before its contents, so a folder is created before files
        // are copied into it; the try closes the stream.
        try (Stream<Path> files = Files.walk(stubs)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Relativizing against the parent of stubs keeps the leading stubs segment, e.g.
                // stubs/workspace/x lands at tmp/stubs/workspace/x. Copying a folder this way
                // creates it empty.
                Files.copy(p, tmp.resolve(stubs.getParent().relativize(p).toString()), StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        ws = tmp.resolve("stubs/workspace");
        // The workspace's own configuration is loaded so that all its keys reach Config, not only
        // the folders replaced below.
        Properties cfg = load(ws.resolve("TestEnvironment.cfg"));
        // Each pair is a setting and its folder relative to ws; EXTERNALDIR '..' normalizes to
        // tmp/stubs, the parent of the workspace.
        for (String[] dir : new String[][]{{"LIBDIR", "libs"}, {"SOLVERDIR", "solvers"},
                {"RESULTSDIR", "results"}, {"CRITDIR", "criteria"}, {"EXTERNALDIR", ".."}}) {
            cfg.setProperty(dir[0], ws.resolve(dir[1]).normalize().toString());
        }
        // DEBUG is set explicitly so the copied file cannot change what the console prints; it
        // also makes DEBUG one of the keys restored after all tests.
        cfg.setProperty("DEBUG", "false");
        for (String key : cfg.stringPropertyNames()) {
            // A key Config lacked is recorded as an empty string, because a Properties object
            // cannot hold null; restoreSettings writes that empty value back rather than removing
            // the key.
            String old = Config.getProperty(key);
            before.setProperty(key, old != null ? old : "");
            Config.setProperty(key, cfg.getProperty(key));
        }
        // the solver path in solver.cfg is relative to the working directory of the program
        Path cfgFile = ws.resolve("solvers/sample/solver.cfg");
        Properties solver = load(cfgFile);
        // The relative SOLVERPATH is resolved against ws and written back into the copied
        // solver.cfg, so every later Config.loadSolver sees an absolute path.
        solver.setProperty("SOLVERPATH", ws.resolve(solver.getProperty("SOLVERPATH")).normalize().toString());
        store(solver, cfgFile);
    }

    /**
     * Runs after the last test so other test classes see the earlier Config values again,
     * including DEBUG, which the third test switches on.
     */
    @AfterAll
    static void restoreSettings() {
        for (String key : before.stringPropertyNames()) {
            Config.setProperty(key, before.getProperty(key));
        }
    }

    /**
     * Reads a properties file; an IOException, e.g. for a missing file, reaches the caller and
     * fails the test.
     */
    private static Properties load(Path p) throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(p.toFile())) {
            props.load(in);
        }
        return props;
    }

    /**
     * Creates the parent folders first, so a configuration for a new solver name such as noext or
     * waiting can be written; an existing file is overwritten.
     */
    private static void store(Properties props, Path p) throws IOException {
        Files.createDirectories(p.getParent());
        try (OutputStream os = new FileOutputStream(p.toFile())) {
            props.store(os, null);
        }
    }

    /**
     * Builds a selection on library sample with one criteria name, the solvers in the given order
     * and the given commands; the order of commands here does not decide the task order.
     */
    private static Selection selection(String crit, String[] solvers, String... commands) {
        Selection sel = new Selection();
        sel.addLibName("sample");
        sel.addCritName(crit);
        for (String s : solvers) {
            sel.addSolverName(s);
        }
        for (String c : commands) {
            sel.addCommand(c);
        }
        return sel;
    }

    /**
     * Looks the sample solver up again on each call, so the folder reflects the current Config; it
     * is the computer-specific result folder of library sample.
     */
    private static File resDir() {
        return new File(Config.loadSolver("sample").getCurrentSolverResDirForLib("sample"));
    }

    /** Starts the tasks of the selection as MainGui does, with a recording console. */
    private TaskProcessor start(Selection sel) {
        // JUnit makes a new instance for each test, so out and told start empty per test; the
        // buffer is emptied before each run so assertions see only that run.
        out.setLength(0);
        // Normal and error output land in one buffer, so tests match messages regardless of
        // stream; StringBuffer is synchronized, so the processor can append while the test reads.
        Console con = new Console() {
            public void println(String s) {
                out.append(s).append('\n');
            }
            public void append(String s) {
                out.append(s);
            }
            public void printerr(String s) {
                out.append(s).append('\n');
            }
            public void appenderr(String s) {
                out.append(s);
            }
        };
        // The processor runs the tasks in the order getTasks returns them.
        TaskProcessor tp = new TaskProcessor(con, null, sel.getTasks());
        // Each callback queues a single word, so the expected lists below hold one word per task
        // event followed by a closing word.
        tp.setTaskProcessorListener(new TaskProcessorListener() {
            public void taskCompleted(TaskProcessorEvent e) {
                told.add("completed");
            }
            public void taskFailed(TaskProcessorEvent e) {
                told.add("failed");
            }
            public void taskTimeout(TaskProcessorEvent e) {
                told.add("timeout");
            }
            public void taskInterrupt(TaskProcessorEvent e) {
                told.add("interrupt");
            }
            public void interrupted(TaskProcessorEvent e) {
                told.add("interrupted");
            }
            public void finished(TaskProcessorEvent e) {
                told.add("finished");
            }
        });
        // Processing continues after start returns, which waitFor, skipTaskPart and stop in the
        // last test rely on.
        tp.start();
        return tp;
    }

    /** Waits for the end of the processing and returns what the listener was told. */
    private List<String> await() throws InterruptedException {
        List<String> events = new ArrayList<String>();
        String e;
        do {
            // Waits up to 60 seconds per event; a null result means nothing arrived in time and
            // fails with the console text.
            e = told.poll(60, TimeUnit.SECONDS);
            assertNotNull(e, "processing does not end, console:\n" + out);
            events.add(e);
        } while (!e.equals("finished") && !e.equals("interrupted"));
        return events;
    }

    /** Waits until the console shows a text, and a little more for the command it announces. */
    private void waitFor(String text) throws InterruptedException {
        // Checks every 10 ms for at most 3000 rounds, about 30 seconds in all.
        for (int i = 0; i < 3000 && !out.toString().contains(text); i++) {
            Thread.sleep(10);
        }
        // Fails with the whole console text if the wanted text never appeared.
        assertTrue(out.toString().contains(text), out.toString());
        Thread.sleep(200);
    }

    /**
     * Asks the selection for its tasks each time, so a change such as setDeleteMode shows in the
     * next call.
     */
    private static List<String> taskNames(Selection sel) {
        List<String> names = new ArrayList<String>();
        for (Task t : sel.getTasks()) {
            names.add(t.getTaskName());
        }
        return names;
    }

    @Test
    @Order(0)
    void selectionOrdersTheTasksAndClearMakesOnlyDeleteTasks() {
        // Commands come scrambled and with Check twice, yet the expected names follow one fixed
        // order with each command once; Generate Hitlist appears as Best Solvers, and two equal
        // solver names still give one task per command.
        Selection sel = selection("all", new String[]{"sample", "sample"}, "Test", "Check", "Generate Hitlist",
                "Analyze", "Solve", "Convert", "Check");
        assertEquals(List.of("==>Convert", "==>Solve", "==>Analyze", "==>Check", "==>Best Solvers", "==>Test"),
                taskNames(sel));
        // Delete mode 1 turns the same commands into clear tasks, only for Convert through Check;
        // Best Solvers and Test get none.
        sel.setDeleteMode(1);
        assertEquals(List.of("==>Clear convert results", "==>Clear solve results", "==>Clear analyze results",
                "==>Clear check results"), taskNames(sel));
        // No task has run yet, so there is no solver summary.
        assertNull(sel.getSolverSummary());
    }

    @Test
    @Order(1)
    void startConvertsSolvesAnalyzesAndChecksEveryProblem() throws Exception {
        // Commands given in reverse still run Convert first, so Solve finds the converted
        // problems.
        start(selection("all", new String[]{"sample"}, "Check", "Analyze", "Solve", "Convert"));
        // One completed per task, four here, then finished.
        assertEquals(List.of("completed", "completed", "completed", "completed", "finished"), await(), out.toString());
        for (String p : PROBLEMS) {
            // Converted files go to results/sample/sample in the workspace, not to the
            // computer-specific folder that holds .res and .chk.
            assertTrue(new File(ws.toFile(), "results/sample/sample/" + p + ".smp").exists(), p);
            String result = String.join("\n", MyUtils.readFile(resDir() + "/" + p + ".res"));
            assertTrue(result.contains("modelstatus"), result);
            // The first line of a check file splits on whitespace into six fields, with the
            // problem name first.
            String[] check = MyUtils.readFile(resDir() + "/" + p + ".chk")[0].trim().split("\\s+");
            assertEquals(6, check.length);
            assertEquals(p, check[0]);
        }
        assertTrue(new File(resDir(), "Acpu").exists());
        String console = out.toString();
        assertTrue(console.contains("==>Convert...started, Library: sample Criteria: all Solver: sample."), console);
        assertTrue(console.contains("opt2...success."), console);
        assertTrue(console.contains("==>Check completed."), console);
        // error! marks a failed problem in the console, so none may appear on this run.
        assertFalse(console.contains("error!"), console);

        // overwrite off: every problem has its result already
        Selection sel = selection("all", new String[]{"sample"}, "Analyze");
        // With nothing left to do, the Analyze task reports a failure rather than completing with
        // no work, giving [failed, finished].
        sel.setOverwriteResults(false);
        start(sel);
        assertEquals(List.of("failed", "finished"), await());
        assertTrue(out.toString().contains("==>Analyze failed: No valid problems found!"), out.toString());
    }

    @Test
    @Order(2)
    void clearDeletesTheOutputsOfTheSelectedTasksOnly() throws Exception {
        Selection sel = selection("all", new String[]{"sample"}, "Check", "Test", "Generate Hitlist");
        // Of the three commands only Check has a clear task, hence one completed before finished.
        sel.setDeleteMode(1);
        start(sel);
        assertEquals(List.of("completed", "finished"), await(), out.toString());
        assertTrue(out.toString().contains("==>Clear check results"), out.toString());
        for (String p : PROBLEMS) {
            // Clearing check results removes both .chk and .inf files but must leave Solve's .res
            // files in place.
            assertFalse(new File(resDir(), p + ".chk").exists(), p);
            assertFalse(new File(resDir(), p + ".inf").exists(), p);
            assertTrue(new File(resDir(), p + ".res").exists(), p);
        }

        // delete mode 2: the old results go first, then the task makes them again
        sel = selection("all", new String[]{"sample"}, "Analyze");
        sel.setDeleteMode(2);
        start(sel);
        assertEquals(List.of("completed", "finished"), await(), out.toString());
        // The message lists the deleted files in problem order, starting with csp1.res and
        // infeas1.res; Analyze then writes opt1.res again.
        assertTrue(out.toString().contains("Old result files deleted:csp1.res, infeas1.res"), out.toString());
        assertTrue(new File(resDir(), "opt1.res").exists());
    }

    @Test
    @Order(3)
    void wrongSolverConfigurationFailsWithItsMessageAndTheNextTaskRuns() throws Exception {
        // The working sample configuration is the base; each broken copy changes one key and is
        // saved under its own solver name.
        Properties good = load(ws.resolve("solvers/sample/solver.cfg"));
        // Each row holds the solver name, the key to change and its new value.
        String[][] wrong = {{"noext", "INPUTEXT", ""}, {"nopath", "SOLVERPATH", "/no/such/solver"},
            {"nocommand", "CONVERT", ""}};
        for (String[] w : wrong) {
            Properties p = (Properties) good.clone();
            p.setProperty(w[1], w[2]);
            store(p, ws.resolve("solvers/" + w[0] + "/solver.cfg"));
        }
        // Debug makes the run print command lines, which the last assertion looks for;
        // restoreSettings resets DEBUG after all tests.
        Config.setDebug(true);
        // Four solvers give four Convert tasks; each broken one fails with its own message and the
        // processor moves on, ending with sample's completed run.
        start(selection("small", new String[]{"noext", "nopath", "nocommand", "sample"}, "Convert"));
        assertEquals(List.of("failed", "failed", "failed", "completed", "finished"), await(), out.toString());
        String console = out.toString();
        assertTrue(console.contains("Input extension for the solver noext is missing"), console);
        assertTrue(console.contains("The solver path /no/such/solver is wrong"), console);
        assertTrue(console.contains("Empty command line found, maybe convert is not needed for nocommand?!"), console);
        // debug: the command lines are printed
        assertTrue(console.contains("samplesolver.py convert"), console);
    }

    @Test
    @Order(4)
    void failedOrSkippedProblemsLeaveTheTaskGoingAndStopEndsTheRun() throws Exception {
        // Tasks that were never started must accept skipPart, interrupt and toString without
        // throwing.
        TestEnvTask idle = new TestEnvTask(Config.loadLib("sample"), Config.loadCrit("all"),
                Config.loadSolver("sample"), "Solve");
        assertDoesNotThrow(idle::skipPart);
        assertDoesNotThrow(idle::interrupt);
        assertDoesNotThrow(new TestEnvTask(Config.loadLib("sample"), Config.loadLib("sample").getAllProblems(),
                "Check reference solutions")::toString);

        // the checker fails on a result it cannot read; the next problem is checked
        MyUtils.writeFile(resDir() + "/opt1.res", "obj = 1\nno point here\n", false);
        Selection sel = selection("small", new String[]{"sample"}, "Check");
        // Delete mode 2 removes the old check results first, so every problem of criteria small is
        // checked again.
        sel.setDeleteMode(2);
        start(sel);
        assertEquals(List.of("completed", "finished"), await(), out.toString());
        // One problem's error leaves the task completed, and the next problem, opt3, is still
        // checked.
        assertTrue(out.toString().contains("opt1...error!") && out.toString().contains("opt3...success."), out.toString());

        // a solver whose Solve runs until it is ended
        Properties good = load(ws.resolve("solvers/sample/solver.cfg"));
        Properties waiting = (Properties) good.clone();
        // CONVERT gets the real solver path in place of its placeholder, so Convert keeps working
        // after SOLVERPATH becomes tail; Solve then runs tail -f on each problem file, which does
        // not exit by itself.
        waiting.setProperty("CONVERT", good.getProperty("CONVERT").replace("%<SOLVERPATH>%", good.getProperty("SOLVERPATH")));
        waiting.setProperty("SOLVERPATH", "/usr/bin/tail");
        waiting.setProperty("SOLVE", "%<SOLVERPATH>% -f %<SOURCEDIR>%/%<PROBLEM>%");
        store(waiting, ws.resolve("solvers/waiting/solver.cfg"));
        // Converting first gives the waiting solver source files for Solve to follow.
        start(selection("small", new String[]{"waiting"}, "Convert"));
        assertEquals(List.of("completed", "finished"), await(), out.toString());
        // Analyze is added to show that stop also drops tasks not yet started.
        TaskProcessor tp = start(selection("small", new String[]{"waiting"}, "Solve", "Analyze"));
        waitFor("opt1...");
        // Skipping ends opt1's process and moves on to opt3; stop then ends opt3 and the run,
        // reported as interrupt for the task and interrupted for the processor instead of
        // finished.
        tp.skipTaskPart();
        waitFor("opt3...");
        tp.stop();
        assertEquals(List.of("interrupt", "interrupted"), await(), out.toString());
        assertTrue(out.toString().contains("opt1...skipped!"), out.toString());
        assertFalse(out.toString().contains("==>Analyze"), out.toString());

        // with a problem list the command runs once; skipping it ends the task, which then no
        // longer waits for the outputs
        waiting.setProperty("SOLVE", "%<SOLVERPATH>% -f %<SOURCEDIR>%/%<PROBLIST>%");
        store(waiting, ws.resolve("solvers/waiting/solver.cfg"));
        tp = start(selection("small", new String[]{"waiting"}, "Solve"));
        // The list file name in the console shows that the single command has started.
        waitFor("solveplist.lst");
        tp.skipTaskPart();
        // Skipping the only part ends the task with interrupt, and the processor, not stopped,
        // still ends with finished.
        assertEquals(List.of("interrupt", "finished"), await(), out.toString());
        String outputs = Config.loadSolver("waiting").getCurrentSolverResDirForLib("sample");
        // The output files appear only after the skip; half a second later the console still must
        // not report the task completed.
        for (String p : new String[]{"opt1", "opt3"}) {
            MyUtils.writeFile(outputs + "/" + p + ".out", "", false);
        }
        Thread.sleep(500);
        assertFalse(out.toString().contains("==>Solve completed."), out.toString());
    }
}
