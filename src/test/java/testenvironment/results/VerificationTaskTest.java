/*
 * Builds a small workspace in a JUnit temporary folder with three problems, reference results, one
 * solver's results and a best solvers list. It points the Config folders at it and runs the Test
 * task directly with its own listener. The LaTeX problem table the task writes is then read one
 * line per problem, and the columns, verdicts and solver summary counts are compared. A second run
 * without the best solvers list shows what can still be judged, and the finally block restores the
 * four folder settings even when an assertion fails.
 */
package testenvironment.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testenvironment.model.Config;
import testenvironment.model.Selection;
import tools.taskprocessor.Task;
import tools.taskprocessor.TaskEvent;
import tools.taskprocessor.TaskListener;

/**
 * Tests the Test task on a small library with reference solutions, one solver's results and a
 * best solvers list.
 */
public class VerificationTaskTest {

    /**
     * Creates missing parent folders, then replaces any earlier content of the file.
     */
    private static void write(Path f, String s) throws Exception {
        Files.createDirectories(f.getParent());
        Files.writeString(f, s);
    }

    /** Runs the Test task of lib_1, criteria all and solver s_1 and returns its selection. */
    private static Selection runTest() throws Exception {
        Selection sel = new Selection();
        sel.addLibName("lib_1");
        sel.addCritName("all");
        sel.addSolverName("s_1");
        sel.addCommand("Test");
        sel.setTestAllResults(true);
        ArrayList<Task> tasks = sel.getTasks();
        // One library, one criteria, one solver and only Test give exactly one task.
        assertEquals(1, tasks.size());
        // Only completion counts down; a failure or interrupt leaves the latch at one, so the wait
        // runs out after 30 seconds and the test fails with not completed.
        final CountDownLatch done = new CountDownLatch(1);
        tasks.get(0).setTaskListener(new TaskListener() {
            public void taskCompleted(TaskEvent te) {
                done.countDown();
            }
            public void taskFailed(TaskEvent te) {
            }
            public void taskInterrupt(TaskEvent te) {
            }
        });
        tasks.get(0).start();
        assertTrue(done.await(30, TimeUnit.SECONDS), "not completed");
        return sel;
    }

    /** Returns the lines of the problem table, after pdflatex (if there) has made its PDF. */
    private static String problemTable(Path wd) throws Exception {
        Path sum = wd.resolve("results/summary");
        File pdf = sum.resolve("problems_lib_1_all.pdf").toFile();
        File log = sum.resolve("problems_lib_1_all.log").toFile();
        boolean latex;
        try {
            // pdflatex counts as present only if its version check starts and exits with 0;
            // otherwise no PDF is expected.
            latex = new ProcessBuilder("pdflatex", "-version").start().waitFor() == 0;
        } catch (Exception ex) {
            latex = false;
        }
        long end = System.currentTimeMillis() + 60000;
        // Waits up to 60 seconds for the PDF to exist and the log to be gone, after which the PDF
        // is taken as complete.
        while (latex && (!pdf.exists() || log.exists()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // The PDF must exist exactly when pdflatex is present; deleting it makes the wait in the
        // second run start afresh instead of ending at once.
        assertEquals(latex, pdf.exists());
        pdf.delete();
        return Files.readString(sum.resolve("problems_lib_1_all.tex"));
    }

    /** Returns the table line of a problem. */
    private static String line(String table, String prob) {
        // Matches the escaped name followed by ' & ', so p\_1 would not also match a line for
        // p\_10; no match gives an empty string.
        for (String l : table.split("\n")) {
            if (l.startsWith(prob + " & ")) {
                return l;
            }
        }
        return "";
    }

    @Test
    public void resultsAreVerifiedAgainstTheBestSolversList(@TempDir Path wd) throws Exception {
        // the '_' in the names of the library, the problems and the solver reaches LaTeX escaped
        Path lib = wd.resolve("libs/lib_1");
        // Named as the result folder of library lib_1 on a computer whose lowercased name starts
        // with abc.
        Path res = wd.resolve("results/s_1/lib_1_abc");
        write(lib.resolve("library.cfg"), "");
        write(wd.resolve("solvers/s_1/solver.cfg"), "");
        write(wd.resolve("criteria/all.crit"), "timeout=10\n");
        write(res.resolve("Acpu"), "cpu 1000\n");
        // Index i stands for problem p_(i+1): p_1 has equal objectives in reference and solver,
        // p_2 a higher one in the solver, and p_3 none at all.
        String[] objs = {"1.0", "2.0", null};
        String[] solverObjs = {"1.0", "3.0", null};
        for (int i = 0; i < 3; i++) {
            String p = "p_" + (i + 1);
            write(lib.resolve(p + ".dag"), "");
            // Each .di line holds a value before a percent sign; the 2 and 1 columns of the table
            // come from here.
            write(lib.resolve(p + ".di"), "2%variables\n1%constraints\n1%objective\n" + p + "%name\n");
            if (objs[i] != null) {
                // the reference and the solver find feasible points, the solver's p2 is worse
                write(lib.resolve("sol/" + p + ".res"), "obj = " + objs[i] + "\ntime = 1\nmodelstatus = 0\n");
                write(lib.resolve("sol/" + p + ".chk"), p + " 0 " + objs[i] + " 0 0 c1\n");
                write(res.resolve(p + ".res"), "obj = " + solverObjs[i] + "\ntime = 2\nmodelstatus = 0\n");
                write(res.resolve(p + ".chk"), p + " 0 " + solverObjs[i] + " 0 0 c1\n");
            } else {
                // p3 has no known feasible point and the solver claims it infeasible
                write(res.resolve(p + ".res"), "time = 2\nmodelstatus = -3\n");
            }
        }
        Path hl = wd.resolve("results/bestsolvers/BestSolvers_lib_1.lst");
        write(hl, "Best solvers for the library lib_1:\n1 p_1 2 1 OPT REFERENCE 0.0 G 1.0\n"
                + "2 p_2 2 1 OPT REFERENCE 0.0 G 2.0\n3 p_3 2 1 OPT - Inf X Inf");
        String[] dirs = {"LIBDIR", "SOLVERDIR", "CRITDIR", "RESULTSDIR"};
        String[] names = {"libs", "solvers", "criteria", "results"};
        String[] old = new String[dirs.length];
        // Each old value is saved before the setting changes, so the finally block can restore it.
        for (int i = 0; i < dirs.length; i++) {
            old[i] = Config.getProperty(dirs[i]);
            Config.setProperty(dirs[i], wd.resolve(names[i]).toString());
        }
        try {
            Selection sel = runTest();
            String table = problemTable(wd);
            // p_1 reaches the best known value, which the reference also reached, giving E G! B;
            // the underscore arrives escaped as \_.
            assertEquals("p\\_1 & 2 & 1 & 1.000e+00 & 1.000e+00 & G & 2.000 & - & 0 & E G! B \\\\", line(table, "p\\_1"));
            // p_2 ends at 3.0 against the best known 2.0, so its claim is only G?.
            assertTrue(line(table, "p\\_2").endsWith(" & G & 2.000 & - & 0 & E G? \\\\"), table);
            // p_3 has no objective, an infinite best value and a confirmed infeasibility claim I!;
            // the time column is left open.
            assertTrue(line(table, "p\\_3").matches("p\\\\_3 & 2 & 1 & - & \\$\\\\infty\\$ & I & .* & I! \\\\\\\\"), table);
            String summary = sel.getSolverSummary().toLatexFile().toString();
            assertTrue(summary.contains("\nG & 1 & 1 & 1 & 1 & 0 & 0 & 0 & 0 \\\\\n"), summary);
            assertTrue(summary.contains("\nI & 1 & 0 & 0 & 0 & 0 & 0 & 0 & 1 \\\\\n"), summary);
            assertTrue(summary.contains("\nL & 0 & 0 & 0 & 0 & 0 & 0 & 0 & 0 \\\\\n"), summary);

            // without a best solvers list only the check can be judged
            Files.delete(hl);
            runTest();
            // Without the list only the check verdict C is left, and the best value column is not
            // pinned.
            assertTrue(line(problemTable(wd), "p\\_1").matches("p\\\\_1 & 2 & 1 & - & .* & C \\\\\\\\"));
        } finally {
            for (int i = 0; i < dirs.length; i++) {
                Config.setProperty(dirs[i], old[i]);
            }
        }
    }
}
