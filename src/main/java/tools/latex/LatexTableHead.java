/*
 * Holds the top row of a table head in the order the entries were added. LatexTable reads these
 * entries to lay out the head rows and derives its column count from them.
 */
package tools.latex;

import java.util.ArrayList;

/**
 * The head of a LatexTable: its entries from left to right, each possibly with entries below it.
 */
public class LatexTableHead {

    /** The top row entries. */
    private ArrayList<LatexTableHeadEntry> entries = new ArrayList<LatexTableHeadEntry>();

    /**
     * Adds an entry to the right of the top head row.
     *
     * @param e the entry
     */
    public void addSubElement(LatexTableHeadEntry e) {
        entries.add(e);
    }

    /**
     * Returns the entries of the top head row.
     *
     * @return the entries
     */
    ArrayList<LatexTableHeadEntry> getEntries() {
        return entries;
    }

    /**
     * Returns the number of table columns, i.e. of entries without sub-elements.
     *
     * @return the number of columns
     */
    int getCols() {
        // Adds up the leaf counts of all top entries, e.g. one leaf plus one entry over two leaves
        // gives 3. An empty head gives 0.
        int w = 0;
        for (LatexTableHeadEntry e : entries) {
            w += e.getWidth();
        }
        return w;
    }
}
