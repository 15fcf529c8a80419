package tools.help;

import java.io.IOException;

public interface HelpResource {
    String[] getHelpText() throws IOException;
}
