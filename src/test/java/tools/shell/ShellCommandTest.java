/*
 * Tests ShellCommand splitting, placeholder replacement, argument lookup, environment handling,
 * execution and stopping. replace returns a copy, so one template can be filled in many times
 * while the original keeps its placeholders. Execution is checked for exit code, standard output,
 * standard error and environment, and for throwing InterruptedException when stopped from another
 * thread. Commands that cannot start must throw ShellException, whether run directly, through
 * Shell or with a bad environment name.
 */
package tools.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ShellCommandTest {

    @Test
    void quotedArgumentsStayWholeAndReplaceMakesACopy() {
        // The doubled space is collapsed, and the quoted part becomes one argument, index 1,
        // without its quotes.
        ShellCommand sc = new ShellCommand("solve  \"%<SOURCEDIR>%/a b.dag\" %->%<PROB>%.out<X>%");
        assertEquals("%<SOURCEDIR>%/a b.dag", sc.getArg(1));
        ShellCommand replaced = sc.replace("%<SOURCEDIR>%", "libs/x");
        assertEquals("libs/x/a b.dag", replaced.getArg(1));
        // The original is unchanged by replace; getCommand quotes again the argument that holds a
        // space.
        assertEquals("solve \"%<SOURCEDIR>%/a b.dag\" %->%<PROB>%.out<X>%", sc.getCommand());
        // In the pattern "*" matches any text, and find gives the index of the first matching
        // argument, or -1.
        assertEquals(2, sc.find("*%->*<X>%"));
        assertEquals(-1, sc.find("%->*<Y>%"));
        assertTrue(sc.contains("<PROB>"));
        // an argument emptied by the caller is left out of the line
        replaced.setArg(2, "");
        assertEquals("solve \"libs/x/a b.dag\"", replaced.getCommand());
        assertEquals("", new ShellCommand("  ").getCommand());
    }

    @Test
    void executeGivesExitCodeOutputAndErrorWithTheEnvironment() throws Exception {
        // seq writes about 589 KB (588,895 bytes for 1 to 100000) to standard output while a line
        // goes to standard error, and the shell exits with 3.
        ShellCommand sc = new ShellCommand("sh -c \"seq 100000; echo $GREETING >&2; exit 3\"");
        sc.addEnvironment(Map.of("GREETING", "hello"));
        // the copy made by replace keeps the environment
        ShellCommandResult res = sc.replace("seq", "seq").execute();
        assertEquals(3, res.getExitCode());
        assertTrue(res.getOutputString().startsWith("1\n2\n"));
        assertTrue(res.getOutputString().endsWith("\n100000\n"));
        assertEquals("hello\n", res.getErrorString());
    }

    @Test
    void stopKillsTheProgramAndItsChildren() {
        final ShellCommand sc = new ShellCommand("sh -c \"sleep 30; echo done\"");
        // The preemptive 10-second limit makes the test fail if stopping merely waits out the
        // 30-second sleep.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            new Thread(() -> {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                    return;
                }
                // The stop comes from a second thread after 300 ms, while execute blocks the test
                // thread.
                sc.stopExecution();
            }).start();
            assertThrows(InterruptedException.class, sc::execute);
        });
    }

    @Test
    void commandsThatCannotRunThrowShellException() {
        assertThrows(ShellException.class, () -> new ShellCommand("./no-such-program x").execute());
        // Replacing the only argument with an empty string leaves nothing to run.
        ShellCommand empty = new ShellCommand("%<SOLVERPATH>%").replace("%<SOLVERPATH>%", "");
        assertThrows(ShellException.class, empty::execute);
        // An environment name containing "=" is refused as soon as it is added.
        assertThrows(ShellException.class, () -> empty.addEnvironment(Map.of("A=B", "c")));
        assertThrows(ShellException.class, () -> new Shell().exec(new ShellCommand("no-such-viewer a.pdf")));
    }
}
