/*
 * Launches a ShellCommand on a background daemon thread after checking that its program exists,
 * optionally stopping it after a timeout. exec must succeed before start, because start runs
 * whatever command exec stored last. The outcome of the run is discarded. The timeout is read when
 * start is called, so setTimeout affects only later starts.
 */
package tools.shell;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a command in the background without waiting for it, e.g. a viewer for a file.
 */
public class Shell {

    /** The time in ms after which the command is stopped, 0 for never. */
    private long timeout = 0;

    /** The command to run. */
    private ShellCommand sc;

    /**
     * Sets the time after which a started command is stopped.
     *
     * @param timeout the time in ms, 0 for no limit
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Prepares a command to be run by start.
     *
     * @param sc the command
     * @throws ShellException if the command line is empty or its program is not found as an
     *             executable file, by its path or in the folders of PATH
     */
    public void exec(ShellCommand sc) throws ShellException {
        // getCommand leaves out empty arguments, so a command made only of empty arguments is also
        // rejected.
        if (sc.getCommand().isEmpty()) {
            throw new ShellException("Empty command line!");
        }
        String prog = sc.getArg(0);
        boolean found = false;
        // A name containing a separator is taken as a path, absolute or relative to the working
        // directory. A bare name is looked up in each PATH folder.
        if (prog.contains(File.separator)) {
            found = new File(prog).canExecute();
        } else {
            String path = System.getenv("PATH");
            // A missing PATH gives a single empty entry. Once a folder has matched, the
            // short-circuit stops testing the remaining folders.
            for (String dir : (path != null ? path : "").split(File.pathSeparator)) {
                found = found || new File(dir, prog).canExecute();
            }
        }
        if (!found) {
            throw new ShellException("The program '" + prog + "' is not found!");
        }
        this.sc = sc;
    }

    /**
     * Runs the prepared command in a thread of its own and returns at once; the command is
     * stopped after the timeout if one is set.
     */
    public void start() {
        // The command is captured at this moment, so a later exec changes neither the running
        // command nor the one the timer stops.
        final ShellCommand command = sc;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    command.execute();
                } catch (ShellException | InterruptedException ex) {
                    // nobody waits for the outcome
                }
            }
        });
        // The thread is a daemon, so waiting on the command does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        if (timeout > 0) {
            // A daemon Timer that is cancelled after its single run, so its thread ends. If the
            // command has already finished, stopExecution finds no process and only sets its flag.
            final Timer timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    command.stopExecution();
                    timer.cancel();
                }
            }, timeout);
        }
    }
}
