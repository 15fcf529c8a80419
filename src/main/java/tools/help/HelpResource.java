package tools.help;

import java.io.IOException;

/**
 * The source of the lines of a help text.
 */
public interface HelpResource {

    /**
     * Returns the lines of the help text.
     *
     * @return the lines
     * @throws IOException if they cannot be read
     */
    String[] getHelpText() throws IOException;
}
