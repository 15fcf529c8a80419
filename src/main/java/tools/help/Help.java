/*
 * Parses a line-based help text once, in the constructor, into two parallel lists: headings and
 * topic texts. getPanel then builds a Swing panel lazily, in which selecting a heading shows the
 * text at the same index. Parsing keeps both lists the same length with at least one topic, and
 * getPanel relies on this when it selects index 0.
 */
package tools.help;

import java.awt.BorderLayout;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.html.HTMLDocument;

/**
 * A help made of topics, shown as a list of the topic headings beside the text of the chosen
 * topic.
 * <p>
 * The help text is read line by line: a line starting with "#" is a comment, a line starting with
 * "=" begins a topic and holds its heading, and the lines after it up to the next heading are the
 * text of the topic. Blank lines before the first heading are allowed, other text is not.
 */
public class Help {

    /** The title shown above the topic list. */
    private String title;

    /** The headings of the topics, in the order of the help text. */
    private ArrayList<String> headings = new ArrayList<String>();

    /** The texts of the topics. */
    private ArrayList<String> texts = new ArrayList<String>();

    /** The class relative to which an HTML text finds the resources it refers to. */
    private Class<?> cl;

    /** Whether the texts are HTML; otherwise they are plain text. */
    private boolean html;

    /** The panel showing the help, made when first asked for. */
    private JPanel panel;

    /**
     * Reads and parses a help text.
     *
     * @param title the title shown above the topic list
     * @param res the source of the help text
     * @param cl the class relative to which an HTML text finds the images and links it refers to
     * @param html true when the texts of the topics are HTML, false for plain text
     * @throws ParseException if the help text is malformed
     * @throws IOException if the help text cannot be read
     */
    public Help(String title, HelpResource res, Class<?> cl, boolean html) throws ParseException, IOException {
        this.title = title;
        this.cl = cl;
        this.html = html;
        String[] lines = res.getHelpText();
        StringBuilder text = null;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Comment lines are dropped everywhere, even inside a topic, so a text can never
            // contain a line starting with '#'.
            if (line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("=")) {
                // The heading is everything after '=', trimmed, so "= Start" gives "Start". A bare
                // "=" is rejected.
                String heading = line.substring(1).trim();
                if (heading.isEmpty()) {
                    throw new ParseException("Help line " + (i + 1) + ": a topic without heading.", i);
                }
                // The previous topic's text is stored before the next heading is added. text is
                // null only before the first heading, so texts and headings stay the same length.
                addTopic(text);
                headings.add(heading);
                text = new StringBuilder();
            } else if (text != null) {
                text.append(line).append("\n");
            } else if (!line.trim().isEmpty()) {
                throw new ParseException("Help line " + (i + 1) + ": text before the first topic.", i);
            }
        }
        addTopic(text);
        // A text with no heading at all, for example one made only of comments, is rejected here.
        if (headings.isEmpty()) {
            throw new ParseException("The help has no topic.", 0);
        }
    }

    // stores the text of the last topic read, without its surrounding blank lines
    private void addTopic(StringBuilder text) {
        if (text != null) {
            // The regex removes the leading blank lines while keeping the indentation of the first
            // real line, and stripTrailing drops trailing whitespace: "\n\n  a\n\n" becomes "  a".
            texts.add(text.toString().replaceAll("^\\s*\\n", "").stripTrailing());
        }
    }

    /**
     * Returns the panel showing the topic list and the text of the chosen topic; the first topic
     * is chosen at the start.
     *
     * @return the panel
     */
    public JPanel getPanel() {
        // The panel is built once; later calls return the same panel.
        if (panel == null) {
            final JEditorPane textP = new JEditorPane();
            textP.setEditable(false);
            textP.setContentType(html ? "text/html" : "text/plain");
            // For HTML, the base is the location of cl's class file, so relative image and link
            // paths resolve against the package folder of cl.
            if (html) {
                ((HTMLDocument) textP.getDocument()).setBase(cl.getResource(cl.getSimpleName() + ".class"));
            }
            final JList<String> topicsJL = new JList<String>(headings.toArray(new String[headings.size()]));
            topicsJL.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            topicsJL.addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    int ind = topicsJL.getSelectedIndex();
                    if (ind >= 0) {
                        // A cleared selection gives -1, which leaves the shown text as it is. The
                        // caret is reset to 0 so each topic opens at its top.
                        textP.setText(texts.get(ind));
                        textP.setCaretPosition(0);
                    }
                }
            });
            // The first topic is selected after the listener is added, so its text fills the pane
            // at once.
            topicsJL.setSelectedIndex(0);
            JScrollPane topicsSP = new JScrollPane(topicsJL);
            topicsSP.setBorder(BorderFactory.createTitledBorder(title));
            JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, topicsSP, new JScrollPane(textP));
            panel = new JPanel(new BorderLayout());
            panel.add(split, BorderLayout.CENTER);
        }
        return panel;
    }
}
