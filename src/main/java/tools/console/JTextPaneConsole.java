/*
 * A read-only Swing console. Every print goes through insert, which appends text with an attribute
 * set to the end of the pane's styled document and moves the caret there, always on the event
 * dispatch thread. Clickable texts carry their action and command as extra attributes of their
 * characters, and the mouse listener reads these back from the character under the click.
 */
package tools.console;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * A console shown in a text pane: error texts are red, and texts appended with an action are
 * blue and underlined and run their action when clicked. It may be written from any thread; the
 * text is added on the event dispatch thread and the pane scrolls to its end.
 */
public class JTextPaneConsole extends JTextPane implements Console {

    /** The attribute holding the action of a clickable text. */
    private static final String ACTION = "action";

    /** The attribute holding the command of a clickable text. */
    private static final String COMMAND = "command";

    /** The attributes of normal text. */
    private static final SimpleAttributeSet NORMAL = new SimpleAttributeSet();

    /** The attributes of error text. */
    private static final SimpleAttributeSet ERROR = new SimpleAttributeSet();

    static {
        // NORMAL stays empty, so normal text takes the pane's default style. Both sets are shared
        // by every console.
        StyleConstants.setForeground(ERROR, Color.RED);
    }

    /**
     * Creates an empty console.
     */
    public JTextPaneConsole() {
        setEditable(false);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The click point is turned into a document offset, and negative offsets are
                // ignored.
                int pos = viewToModel2D(e.getPoint());
                if (pos >= 0) {
                    AttributeSet attr = getStyledDocument().getCharacterElement(pos).getAttributes();
                    Object action = attr.getAttribute(ACTION);
                    // Only text from appendAction has an ACTION attribute, so clicks on normal or
                    // error text do nothing. The action runs on the event dispatch thread.
                    if (action instanceof JTextPaneConsoleAction) {
                        ((JTextPaneConsoleAction) action).execute((String) attr.getAttribute(COMMAND));
                    }
                }
            }
        });
    }

    /**
     * Prints a text and ends the line.
     *
     * @param s the text
     */
    public void println(String s) {
        insert(s + "\n", NORMAL);
    }

    /**
     * Prints a text without ending the line.
     *
     * @param s the text
     */
    public void append(String s) {
        insert(s, NORMAL);
    }

    /**
     * Prints a red text and ends the line.
     *
     * @param s the text
     */
    public void printerr(String s) {
        insert(s + "\n", ERROR);
    }

    /**
     * Prints a red text without ending the line.
     *
     * @param s the text
     */
    public void appenderr(String s) {
        insert(s, ERROR);
    }

    /**
     * Prints a blue, underlined text without ending the line; clicking it runs the action with the
     * command.
     *
     * @param text the text
     * @param command the command given to the action
     * @param action the action
     */
    public void appendAction(String text, String command, JTextPaneConsoleAction action) {
        // A new set is made for each call because it carries this call's own action and command.
        SimpleAttributeSet attr = new SimpleAttributeSet();
        StyleConstants.setForeground(attr, Color.BLUE);
        StyleConstants.setUnderline(attr, true);
        attr.addAttribute(ACTION, action);
        attr.addAttribute(COMMAND, command);
        insert(text, attr);
    }

    // adds a text at the end on the event dispatch thread and scrolls there
    private void insert(final String s, final AttributeSet attr) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                StyledDocument doc = getStyledDocument();
                try {
                    // Inserting at getLength() every time keeps texts in the order insert runs
                    // them.
                    doc.insertString(doc.getLength(), s, attr);
                } catch (BadLocationException ex) {
                    // the end of the document is always a valid place
                }
                // Moving the caret to the end scrolls the pane to the newest text.
                setCaretPosition(doc.getLength());
            }
        };
        // Calls from the event dispatch thread run at once. Others are queued with invokeLater, so
        // the document is only touched on that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }
}
