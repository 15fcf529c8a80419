/*
 * Builds Help from a line supplier: the program's help.txt, read from the classpath as UTF-8, must
 * yield a panel. Each malformed text must make the constructor throw ParseException: text before
 * the first topic line, a topic line with a blank title, and a text with no topic at all.
 */
package tools.help;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

import tools.MyUtils;

class HelpTest {

    @Test
    void theHelpOfTheProgramParses() throws Exception {
        Help help = new Help("Help", () -> MyUtils.readFile(
                getClass().getResourceAsStream("/testenvironment/model/resources/help.txt"), "utf8"),
                HelpTest.class, false);
        assertNotNull(help.getPanel());
    }

    @Test
    void malformedHelpTextsAreRejected() {
        String[][] texts = {{"text before any topic", "= Topic"}, {"= Topic", "text", "=  "}, {"# only", ""}};
        for (String[] text : texts) {
            assertThrows(ParseException.class, () -> new Help("Help", () -> text, HelpTest.class, false));
        }
    }
}
