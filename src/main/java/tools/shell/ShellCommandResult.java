/*
 * Carries the outcome of ShellCommand.execute: the exit code plus the decoded standard output and
 * error texts. The values are fixed at construction and read through the getters.
 */
package tools.shell;

/**
 * What a finished command gave: its exit code and the texts it wrote.
 */
public class ShellCommandResult {

    /** The exit code. */
    private int exitCode;

    /** The standard output. */
    private String output;

    /** The standard error. */
    private String error;

    /**
     * Creates the result.
     *
     * @param exitCode the exit code
     * @param output the standard output
     * @param error the standard error
     */
    public ShellCommandResult(int exitCode, String output, String error) {
        this.exitCode = exitCode;
        this.output = output;
        this.error = error;
    }

    /**
     * Returns the exit code.
     *
     * @return the exit code, 0 on success
     */
    public int getExitCode() {
        // Holds whatever waitFor reported, because execute builds a result only when the process
        // was not stopped.
        return exitCode;
    }

    /**
     * Returns what the command wrote to its standard output.
     *
     * @return the text
     */
    public String getOutputString() {
        return output;
    }

    /**
     * Returns what the command wrote to its standard error.
     *
     * @return the text, empty when nothing
     */
    public String getErrorString() {
        return error;
    }
}
