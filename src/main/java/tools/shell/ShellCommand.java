/*
 * Holds a program, its arguments and extra environment variables, runs them as a child process and
 * collects the exit code and output into a ShellCommandResult. execute and stopExecution may run
 * on different threads and coordinate through the object's lock, the stopped flag and the process
 * field. A stop before the start prevents the run, and a stop during it kills the process tree and
 * turns the result into an InterruptedException. The stopped flag is never cleared, so a stopped
 * command cannot run again; replace yields a fresh copy with its own flag.
 */
package tools.shell;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import tools.MyUtils;

/**
 * A command line, held as its arguments, with the environment variables it gets, that can be run
 * as a process in the working directory. Empty arguments are left out when it is run or written.
 */
public class ShellCommand {

    /** The arguments, the program first. */
    private ArrayList<String> args;

    /** The environment variables added to those of the program itself. */
    private HashMap<String,String> env = new HashMap<String,String>();

    /** The running process, null when none. */
    private Process process;

    /** Whether stopExecution was called. */
    private boolean stopped = false;

    /**
     * Creates a command from a line. The line is split at blanks; blanks between double quotes
     * belong to the argument, and the quotes are taken away.
     *
     * @param line the command line
     */
    public ShellCommand(String line) {
        args = new ArrayList<String>();
        StringBuilder arg = new StringBuilder();
        boolean quoted = false;
        boolean inArg = false;
        // A quote toggles quoting and is dropped, and whitespace ends an argument only outside
        // quotes. For example, a "b c" d gives a, b c and d; x"y z" gives xy z; an unclosed quote
        // takes the rest of the line, blanks included.
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                // Setting inArg here makes "" yield an empty argument, which getCommand and
                // execute later skip.
                inArg = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (inArg) {
                    args.add(arg.toString());
                    arg.setLength(0);
                    inArg = false;
                }
            } else {
                arg.append(c);
                inArg = true;
            }
        }
        // Adds the last argument, which has no whitespace after it to end it.
        if (inArg) {
            args.add(arg.toString());
        }
    }

    // a copy with other arguments and the same environment
    private ShellCommand(ArrayList<String> args, HashMap<String,String> env) {
        // The argument list is taken over as given, but the environment is copied entry by entry.
        // Later addEnvironment calls on either command therefore do not affect the other.
        this.args = args;
        this.env.putAll(env);
    }

    /**
     * Adds arguments at the end.
     *
     * @param args the arguments
     */
    public void addArgs(String[] args) {
        // Empty strings among the arguments are kept in the list but skipped when the command is
        // written or run.
        this.args.addAll(Arrays.asList(args));
    }

    /**
     * Tells whether an argument contains a text.
     *
     * @param s the text
     * @return true when any argument contains it
     */
    public boolean contains(String s) {
        for (String arg : args) {
            if (arg.contains(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the first argument that matches a pattern in which '*' stands for any sequence of
     * characters.
     *
     * @param pattern the pattern the whole argument has to match
     * @return the index of the argument, -1 when none matches
     */
    public int find(String pattern) {
        for (int i = 0; i < args.size(); i++) {
            // Matching follows MyUtils.stringCompare, called with the pattern first, and the
            // lowest matching index wins.
            if (MyUtils.stringCompare(pattern, args.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns an argument.
     *
     * @param i its index, 0 for the program
     * @return the argument
     */
    public String getArg(int i) {
        // Indices count the stored arguments, empty ones included, so they can differ from the
        // positions in getCommand.
        return args.get(i);
    }

    /**
     * Sets an argument.
     *
     * @param i its index, 0 for the program
     * @param arg the new argument
     */
    public void setArg(int i, String arg) {
        args.set(i, arg);
    }

    /**
     * Returns the command line: the arguments that are not empty, joined by blanks; an argument
     * containing blanks is put in double quotes.
     *
     * @return the command line, empty when there is no argument
     */
    public String getCommand() {
        StringBuilder line = new StringBuilder();
        for (String arg : args) {
            if (arg.isEmpty()) {
                continue;
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            // Any whitespace, not only a blank, causes the argument to be quoted.
            if (arg.matches(".*\\s.*")) {
                line.append('"').append(arg).append('"');
            } else {
                line.append(arg);
            }
        }
        return line.toString();
    }

    /**
     * Returns a copy of this command in whose arguments every occurrence of a text is replaced;
     * this command keeps its arguments.
     *
     * @param key the text replaced
     * @param value the text put in its place
     * @return the new command, with the same environment
     */
    public ShellCommand replace(String key, String value) {
        ArrayList<String> nargs = new ArrayList<String>();
        for (String arg : args) {
            // String.replace swaps every literal occurrence, with no pattern syntax. With key %f
            // and value a.tex, "out/%f.log" becomes "out/a.tex.log".
            nargs.add(arg.replace(key, value));
        }
        return new ShellCommand(nargs, env);
    }

    /**
     * Adds environment variables for the command; a variable given again gets the new value.
     *
     * @param env the names and values of the variables
     * @throws ShellException if a name is empty or contains '=', or a value is missing
     */
    public void addEnvironment(Map<String,String> env) throws ShellException {
        for (Map.Entry<String,String> var : env.entrySet()) {
            String name = var.getKey();
            // All entries are checked before any is stored, so a rejected map leaves the
            // environment as it was.
            if (name == null || name.isEmpty() || name.contains("=") || var.getValue() == null) {
                throw new ShellException("Wrong environment variable '" + name + "=" + var.getValue() + "'!");
            }
        }
        // putAll lets a repeated name overwrite its earlier value.
        this.env.putAll(env);
    }

    /**
     * Runs the command in the working directory and waits until it ends.
     *
     * @return the exit code and what the command wrote to its standard output and error
     * @throws ShellException if the command line is empty or the program cannot be started
     * @throws InterruptedException if the command was stopped by stopExecution or the waiting
     *             thread was interrupted; the process is then killed
     */
    public ShellCommandResult execute() throws ShellException, InterruptedException {
        // Applies the same empty-argument filter as getCommand, so the process gets the arguments
        // toString shows, without the quotes.
        ArrayList<String> line = new ArrayList<String>();
        for (String arg : args) {
            if (!arg.isEmpty()) {
                line.add(arg);
            }
        }
        if (line.isEmpty()) {
            throw new ShellException("Empty command line!");
        }
        ProcessBuilder pb = new ProcessBuilder(line);
        // The builder starts from this JVM's environment, and the added variables are put over it,
        // replacing any with the same name.
        pb.environment().putAll(env);
        Process p;
        // The flag check and the publishing of the process share a lock with stopExecution. A stop
        // therefore either comes first and prevents the start, or comes later and finds the
        // process to kill.
        synchronized (this) {
            if (stopped) {
                throw new InterruptedException("The command '" + this + "' was stopped.");
            }
            try {
                p = pb.start();
            } catch (IOException ex) {
                throw new ShellException("Cannot run '" + this + "': " + ex.getMessage());
            }
            process = p;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Both streams are drained on their own threads before waiting, because a child that fills
        // a pipe buffer would block and never exit.
        Thread outReader = read(p.getInputStream(), out);
        Thread errReader = read(p.getErrorStream(), err);
        try {
            // Closing standard input gives the child end-of-file at once, instead of leaving it
            // waiting for input.
            p.getOutputStream().close();
        } catch (IOException ex) {
            // the program reads no input anyway
        }
        try {
            int code = p.waitFor();
            // The readers are joined after the exit, so output still in the pipes reaches the
            // buffers before they are decoded.
            outReader.join();
            errReader.join();
            synchronized (this) {
                process = null;
                // A process killed by stopExecution still ends normally as far as waitFor is
                // concerned, with some exit code. The flag is what turns this case into
                // InterruptedException.
                if (stopped) {
                    throw new InterruptedException("The command '" + this + "' was stopped.");
                }
            }
            // Both texts are decoded with the platform default charset.
            return new ShellCommandResult(code, out.toString(Charset.defaultCharset()),
                    err.toString(Charset.defaultCharset()));
        } catch (InterruptedException ex) {
            // Reached when the waiting thread is interrupted or when the stop flag was seen. The
            // process tree is killed so nothing stays running, and then the exception is passed on
            // to the caller.
            kill(p);
            throw ex;
        }
    }

    /**
     * Stops the command: kills its process and the processes that process started, and makes the
     * waiting execute throw InterruptedException. Called before execute, execute does not run.
     */
    public synchronized void stopExecution() {
        // The flag is set even when nothing runs. A stop before execute makes execute throw, and a
        // stop after it finished has no effect beyond the flag.
        stopped = true;
        if (process != null) {
            kill(process);
        }
    }

    /**
     * Returns the command line.
     *
     * @return the same as getCommand
     */
    @Override
    public String toString() {
        return getCommand();
    }

    // kills a process and its descendants
    private static void kill(Process p) {
        // Descendants are gathered while the parent still lives, because once it is gone its
        // children may no longer be listed under it.
        p.descendants().forEach(ProcessHandle::destroyForcibly);
        p.destroyForcibly();
    }

    // copies a stream into a buffer in a thread of its own, so that no pipe fills up
    private static Thread read(final InputStream in, final ByteArrayOutputStream buf) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the stream once it is drained. transferTo reads until
                // end-of-file, which comes when the process closes its side.
                try (InputStream s = in) {
                    s.transferTo(buf);
                } catch (IOException ex) {
                    // the process was killed; what was read is kept
                }
            }
        });
        t.start();
        return t;
    }
}
