package tools.console;

/**
 * An output of text lines, in which error lines are shown apart from the normal ones.
 */
public interface Console {

    /**
     * Prints a text and ends the line.
     *
     * @param s the text
     */
    void println(String s);

    /**
     * Prints a text without ending the line.
     *
     * @param s the text
     */
    void append(String s);

    /**
     * Prints a text as an error and ends the line.
     *
     * @param s the text
     */
    void printerr(String s);

    /**
     * Prints a text as an error without ending the line.
     *
     * @param s the text
     */
    void appenderr(String s);
}
