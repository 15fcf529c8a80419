/*
 * Forms the nodes of a table head tree: each node carries LaTeX text, an alignment and a right
 * border, and its children form the next head row. LatexTable asks a node for its width to size
 * \multicolumn cells and partial lines. It asks for the depth to count head rows, and for
 * alignment plus border to build column and cell definitions.
 */
package tools.latex;

import java.util.ArrayList;

/**
 * An entry of a table head. An entry without sub-elements is a column of the table; an entry
 * with sub-elements spans their columns, and the sub-elements go in the next head row.
 */
public class LatexTableHeadEntry {

    /** The LaTeX text of the entry. */
    private String text;

    /** The alignment of the entry and, for a column, of its entries: "l", "c" or "r". */
    private String align;

    /** The right border of the entry, e.g. "|", "||" or "". */
    private String border;

    /** The entries below this one. */
    private ArrayList<LatexTableHeadEntry> subElements = new ArrayList<LatexTableHeadEntry>();

    /**
     * Creates a head entry.
     *
     * @param text the LaTeX text
     * @param align the alignment, "l", "c" or "r"
     * @param border the right border, e.g. "|", "||" or ""
     */
    public LatexTableHeadEntry(String text, String align, String border) {
        this.text = text;
        this.align = align;
        this.border = border;
    }

    /**
     * Adds an entry below this one.
     *
     * @param e the entry
     */
    public void addSubElement(LatexTableHeadEntry e) {
        subElements.add(e);
    }

    /**
     * Returns the LaTeX text.
     *
     * @return the text
     */
    String getText() {
        return text;
    }

    /**
     * Returns the alignment followed by the right border, as used in a column definition.
     *
     * @return e.g. "c|"
     */
    String getColumnDefinition() {
        // Plain concatenation without checks, e.g. "c" and "|" give "c|", and "r" and "" give "r".
        return align + border;
    }

    /**
     * Returns the entries below this one.
     *
     * @return the sub-elements
     */
    ArrayList<LatexTableHeadEntry> getSubElements() {
        return subElements;
    }

    /**
     * Returns the number of table columns this entry spans.
     *
     * @return the number of columns without sub-elements below this entry, 1 for a column
     */
    int getWidth() {
        // Counts leaves recursively. An entry over a leaf and over an entry with two leaves has
        // width 1 + 2 = 3.
        if (subElements.isEmpty()) {
            return 1;
        }
        int w = 0;
        for (LatexTableHeadEntry e : subElements) {
            w += e.getWidth();
        }
        return w;
    }

    /**
     * Returns the number of head rows this entry and the entries below it take.
     *
     * @return 1 for an entry without sub-elements
     */
    int getDepth() {
        // One more than the deepest child. An entry over a leaf (depth 1) and over an entry with
        // two leaves (depth 2) has depth 2 + 1 = 3.
        int d = 0;
        for (LatexTableHeadEntry e : subElements) {
            d = Math.max(d, e.getDepth());
        }
        return d + 1;
    }
}
