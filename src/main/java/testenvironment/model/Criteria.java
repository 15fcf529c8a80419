/*
 * Turns the lines of a criteria file into a list of Crit plus a timeout, writes them back the same
 * way, and tests problems against every Crit. getPanel builds a Swing editor once, with one
 * CritLine row per Crit. Save parses every row again and replaces the name, timeout and list only
 * when all of them parse; only then are the save listeners told. getPanel must run before
 * addCancelButtonListener, because that is where the Cancel button is created.
 */
package testenvironment.model;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * A named set of criteria the problems of a library have to meet, and the
 * timeout of the tasks on these problems. Each criterium is a Crit on a key of
 * the dag info (like "variables") or on the problem name ("name"). The file of
 * a criteria holds one criterium a line, as Crit.toString writes it, and the
 * timeout on a line of its own as "timeout=seconds".
 * @see Crit
 * @see Library
 */
public class Criteria {

    // The type of the criteria on the problem name
    private static final String NAME = "name";
    // The start of the timeout line
    private static final String TIMEOUT = "timeout=";
    // The relations offered by the editor
    private static final String[] RELATIONS = {Crit.REL_LE, Crit.REL_GE, Crit.REL_L, Crit.REL_G,
            Crit.REL_EQ, Crit.REL_IN, Crit.REL_NOTIN, Crit.REL_EQUALS};

    private String name = "";
    /**
     * -1 means the timeout is not set: getFileContent then writes no timeout line and the editor
     * shows an empty field.
     */
    private int timeout = -1;
    /**
     * read appends to this list, so reading twice adds up the criteria; a successful save replaces
     * the whole list.
     */
    private ArrayList<Crit> crits = new ArrayList<Crit>();

    // the editor
    private JPanel panel;
    private JTextField nameTF;
    private JTextField timeoutTF;
    private JPanel linesP;
    private JLabel errorL;
    private JButton saveB;
    private JButton cancelB;
    /**
     * The choices of every type combo box: the sorted keys of the sample dag info, then "name";
     * filled in getPanel before any row is added.
     */
    private String[] types;
    /**
     * The editor rows in the order of the panel; save parses them in this order.
     */
    private ArrayList<CritLine> lines = new ArrayList<CritLine>();
    /**
     * Kept apart from the Save button's own listeners so that they run only after a save whose
     * values were all taken.
     */
    private ArrayList<ActionListener> saveListeners = new ArrayList<ActionListener>();

    /**
     * Gets the name of the criteria.
     *
     * @return The name, empty for a new criteria
     */
    public String getCriteriaName() {
        return name;
    }

    /**
     * Gets the timeout of the tasks on the problems.
     *
     * @return The timeout in seconds, -1 when it is not set
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Reads the criteria from the lines of its file. A line that cannot be
     * read is reported on the console of Config and left out.
     *
     * @param name The name of the criteria
     * @param content The lines of the file
     */
    void read(String name, String[] content) {
        this.name = name;
        for (String line : content) {
            String s = line.trim();
            // Blank lines and whitespace-only lines are skipped without an error.
            if (s.isEmpty()) {
                continue;
            }
            try {
                // The timeout prefix is tested before Crit.parse, so this line never reaches it;
                // with several timeout lines the last one wins, and "timeout= 30" gives " 30",
                // trimmed to 30.
                if (s.startsWith(TIMEOUT)) {
                    timeout = Integer.parseInt(s.substring(TIMEOUT.length()).trim());
                } else {
                    crits.add(Crit.parse(s));
                }
            } catch (ParseException | NumberFormatException ex) {
                // Only the bad line is lost; the loop goes on with the next line.
                Config.outerr(name + ".crit: the line '" + s + "' is wrong and left out: " + ex.getMessage());
            }
        }
    }

    /**
     * Returns the content of the file of the criteria.
     *
     * @return One criterium a line, then the timeout line when it is set
     */
    String getFileContent() {
        StringBuilder buf = new StringBuilder();
        for (Crit c : crits) {
            buf.append(c).append("\n");
        }
        // An unset timeout writes no line, so reading this content back leaves the timeout at -1
        // again.
        if (timeout != -1) {
            buf.append(TIMEOUT).append(timeout).append("\n");
        }
        return buf.toString();
    }

    /**
     * Checks if a problem meets every criterium. A criterium on a key of the
     * dag info is not met when the dag info of the problem is missing or wrong.
     *
     * @param prob The problem
     * @return true if the problem meets every criterium
     */
    boolean isMet(Problem prob) {
        // An empty list of criteria lets every problem pass.
        for (Crit c : crits) {
            // The trimmed CritType name picks where the value comes from: the problem name for
            // "name", otherwise the dag info key of that name.
            String type = c.getType().toString().trim();
            Object value;
            if (type.equals(NAME)) {
                // A criterium on "name" is checked only when it is a String criterium; any other
                // kind fails every problem.
                if (!c.isStringCrit()) {
                    return false;
                }
                value = prob.getProblemName();
            } else {
                DagInfo di = prob.getDagInfo();
                // A problem without dag info, or whose dag info lacks the key, fails instead of
                // being skipped.
                if (di == null || !di.getKeys().contains(type)) {
                    return false;
                }
                try {
                    value = di.getValue(type);
                } catch (ParseException ex) {
                    return false;
                }
            }
            // The first criterium not met ends the check with false.
            if (!c.isMet(type, value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets the editor of the criteria: its name, its timeout and its criteria
     * lines. Save takes the edited values into the criteria before the save
     * listeners are told; a line that cannot be read is reported on the editor
     * and nothing is saved.
     *
     * @return The editor panel
     */
    public JPanel getPanel() {
        // Built only once, so the fields keep their edits between calls and are not refreshed by a
        // later read.
        if (panel != null) {
            return panel;
        }
        ArrayList<String> keys = new ArrayList<String>();
        try {
            // When the sample cannot be read, the key list stays empty and the editor offers only
            // "name".
            keys.addAll(DagInfo.getSample().getKeys());
        } catch (IOException | ParseException ex) {
            Config.outerr("The sample dag info cannot be read: " + ex.getMessage());
        }
        Collections.sort(keys);
        // "name" is added after sorting, so it is always last and is types[0] only when there are
        // no sample keys.
        keys.add(NAME);
        types = keys.toArray(new String[keys.size()]);

        nameTF = new JTextField(name, 20);
        timeoutTF = new JTextField(timeout == -1 ? "" : "" + timeout, 20);
        JPanel fieldsP = new JPanel(new GridLayout(2, 2, 5, 5));
        fieldsP.add(new JLabel("Criteria name:"));
        fieldsP.add(nameTF);
        fieldsP.add(new JLabel("Timeout (seconds, empty: default):"));
        fieldsP.add(timeoutTF);
        JPanel northP = new JPanel(new FlowLayout(FlowLayout.LEFT));
        northP.add(fieldsP);

        linesP = new JPanel();
        linesP.setLayout(new BoxLayout(linesP, BoxLayout.Y_AXIS));
        for (Crit c : crits) {
            String type = c.getType().toString();
            String s = c.toString();
            // The value text is cut out of Crit.toString by skipping the type name and the
            // relation, which needs that string to begin with exactly these two.
            addLine(type, c.getRelation(), s.substring(type.length() + c.getRelation().length()));
        }
        JPanel linesContainerP = new JPanel(new BorderLayout());
        linesContainerP.add(linesP, BorderLayout.NORTH);

        JButton addB = new JButton("Add criterium");
        addB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new row starts with the first type, the first relation and an empty value;
                // revalidate lays out the grown panel.
                addLine(types[0], RELATIONS[0], "");
                panel.revalidate();
            }
        });
        saveB = new JButton("Save");
        saveB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save(e);
            }
        });
        // Cancel has no action of its own here; only the listeners added by
        // addCancelButtonListener run.
        cancelB = new JButton("Cancel");
        errorL = new JLabel(" ");
        errorL.setForeground(Color.red);
        JPanel buttonsP = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonsP.add(addB);
        buttonsP.add(saveB);
        buttonsP.add(cancelB);
        JPanel southP = new JPanel(new BorderLayout());
        southP.add(errorL, BorderLayout.NORTH);
        southP.add(buttonsP, BorderLayout.SOUTH);

        panel = new JPanel(new BorderLayout());
        panel.add(northP, BorderLayout.NORTH);
        panel.add(new JScrollPane(linesContainerP), BorderLayout.CENTER);
        panel.add(southP, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Adds a listener told when Save is pressed and the edited values are taken.
     *
     * @param l The listener
     */
    public void addSaveButtonListener(ActionListener l) {
        saveListeners.add(l);
    }

    /**
     * Adds a listener told when Cancel is pressed.
     *
     * @param l The listener
     */
    public void addCancelButtonListener(ActionListener l) {
        // Needs getPanel to have run first, as cancelB is null until then.
        cancelB.addActionListener(l);
    }

    // adds a criteria line to the editor
    private void addLine(String type, String relation, String value) {
        final CritLine line = new CritLine();
        DefaultComboBoxModel<String> tm = new DefaultComboBoxModel<String>(types);
        // A type missing from the choices, like a key absent from the sample dag info, is added
        // only to this row's own model, so it can still be shown and kept.
        if (tm.getIndexOf(type) < 0) {
            tm.addElement(type);
        }
        line.typeCB = new JComboBox<String>(tm);
        line.typeCB.setSelectedItem(type);
        line.relationCB = new JComboBox<String>(RELATIONS);
        line.relationCB.setSelectedItem(relation);
        line.valueTF = new JTextField(value, 15);
        JButton removeB = new JButton("Remove");
        line.lineP = new JPanel(new FlowLayout(FlowLayout.LEFT));
        line.lineP.add(line.typeCB);
        line.lineP.add(line.relationCB);
        line.lineP.add(line.valueTF);
        line.lineP.add(removeB);
        removeB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The row leaves both the list and the panel, so save no longer parses it.
                lines.remove(line);
                linesP.remove(line.lineP);
                panel.revalidate();
                panel.repaint();
            }
        });
        lines.add(line);
        linesP.add(line.lineP);
    }

    // takes the edited values and tells the save listeners, or reports a wrong value
    private void save(ActionEvent e) {
        // An empty timeout field saves -1, that is, no timeout.
        int t = -1;
        String ts = timeoutTF.getText().trim();
        if (!ts.isEmpty()) {
            try {
                t = Integer.parseInt(ts);
            } catch (NumberFormatException ex) {
                // Returning here leaves the name, timeout and criteria unchanged.
                errorL.setText("The timeout '" + ts + "' is not a whole number!");
                return;
            }
        }
        ArrayList<Crit> cl = new ArrayList<Crit>();
        for (CritLine line : lines) {
            // Type, relation and value are joined without spaces into the same text that read
            // hands to Crit.parse.
            String s = (String) line.typeCB.getSelectedItem() + line.relationCB.getSelectedItem()
                    + line.valueTF.getText().trim();
            try {
                cl.add(Crit.parse(s));
            } catch (ParseException | NumberFormatException ex) {
                // The first row that cannot be read stops the save, so no criterium of this save
                // is taken.
                errorL.setText("The criterium '" + s + "' is wrong: " + ex.getMessage());
                return;
            }
        }
        // Assigned only after every value parsed, so a failed save never leaves the criteria half
        // updated.
        name = nameTF.getText().trim();
        timeout = t;
        crits = cl;
        // Each listener gets the Save button's event.
        for (ActionListener l : saveListeners) {
            l.actionPerformed(e);
        }
    }

    /** The components of a criteria line of the editor. */
    private static class CritLine {
        private JComboBox<String> typeCB;
        private JComboBox<String> relationCB;
        private JTextField valueTF;
        private JPanel lineP;
    }
}
