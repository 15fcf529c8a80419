/*
 * Builds the LaTeX source of a table whose head can span several rows, with a grid of string cells
 * below it. Callers create it from a LatexTableHead, fill cells with setEntry, mark separator
 * rows, optionally set paging, and then call toString. The head's entry tree fixes the column
 * count, and the column definitions and head rows are rebuilt from it on every toString. Paging
 * cuts the rows into chunks, and each chunk is emitted as its own tabular with a repeated head,
 * the chunks separated by \newpage.
 */
package tools.latex;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * A LaTeX table with a head of possibly several rows and entries set by row and column. Long
 * tables are split into several tabulars, one a page, each with the head.
 */
public class LatexTable {

    /** The head. */
    private LatexTableHead head;

    /** The entries, row by row; a row holds the entries up to the last column set. */
    private ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();

    /** The rows after which a horizontal line is drawn. */
    private TreeSet<Integer> separators = new TreeSet<Integer>();

    /** The number of rows a page holds, 0 for no splitting. */
    private int maxLinesPerPage = 0;

    /** The number of rows the first page holds fewer than the others. */
    private int firstPageLineShift = 0;

    /**
     * Creates an empty table with the given head.
     *
     * @param head the head
     */
    public LatexTable(LatexTableHead head) {
        this.head = head;
    }

    /**
     * Sets an entry; rows are added as needed.
     *
     * @param row the row, from 0
     * @param col the column, from 0 to getCols()-1
     * @param s the LaTeX text of the entry
     * @throws LatexTableWrongIndexException if the row is negative or the column is not one of the head
     */
    public void setEntry(int row, int col, String s) throws LatexTableWrongIndexException {
        // Only the column is checked against the head, so any non-negative row is accepted and
        // grows the table. With a head of 3 columns, setEntry(10, 2, x) creates rows 0 to 10,
        // while column 3 throws.
        if (row < 0 || col < 0 || col >= getCols()) {
            throw new LatexTableWrongIndexException("Wrong table index (" + row + "," + col + "), the table has "
                    + getCols() + " columns!");
        }
        // Missing rows, including those before the target one, are added empty.
        while (rows.size() <= row) {
            rows.add(new ArrayList<String>());
        }
        ArrayList<String> r = rows.get(row);
        // Cells left of col that were never set become empty strings. Cells right of col are not
        // added, so rows can be ragged and a short row is joined with fewer ampersands.
        while (r.size() <= col) {
            r.add("");
        }
        r.set(col, s);
    }

    /**
     * Returns the number of rows.
     *
     * @return the number of rows
     */
    public int getRows() {
        return rows.size();
    }

    /**
     * Returns the number of columns, i.e. of head entries without sub-elements.
     *
     * @return the number of columns
     */
    public int getCols() {
        return head.getCols();
    }

    /**
     * Draws a horizontal line after the given row.
     *
     * @param row the row, from 0
     */
    public void addLineSeparatorAfter(int row) {
        // The index is not checked, and an index that names no row is never printed.
        separators.add(row);
    }

    /**
     * Sets the number of rows a page holds; the table is split into several tabulars accordingly.
     *
     * @param n the number of rows, 0 for no splitting
     */
    public void setMaxLinesPerPage(int n) {
        maxLinesPerPage = n;
    }

    /**
     * Sets the number of rows the first page holds fewer than the others.
     *
     * @param n the number of rows
     */
    public void setFirstPageLineShift(int n) {
        // Takes effect only when maxLinesPerPage is positive; toString shows how it shortens the
        // first chunk.
        firstPageLineShift = n;
    }

    /**
     * Returns the table as LaTeX: one tabular a page, each starting with the head.
     *
     * @return the LaTeX text
     */
    @Override
    public String toString() {
        // The definition starts with the left border and then appends the leaf definitions in head
        // order, e.g. "|" + "l|" + "c" + "c|" gives "|l|cc|".
        String coldef = "|";
        for (LatexTableHeadEntry e : head.getEntries()) {
            coldef += getColumnDefinitions(e);
        }
        String headText = getHeadText();
        // n is the row count of the current chunk and per that of every later chunk. Without
        // paging both equal the total, so a single tabular holds everything.
        int n = rows.size();
        int per = rows.size();
        if (maxLinesPerPage > 0) {
            // The first chunk is shortened by the shift but keeps at least one row. For example,
            // 40 per page with shift 5 gives rows 0-34, then 35-74, then 75-114; a shift of 40 or
            // more gives a first chunk of a single row.
            n = Math.max(1, maxLinesPerPage - firstPageLineShift);
            per = maxLinesPerPage;
        }
        StringBuilder sb = new StringBuilder();
        int start = 0;
        // A do-while is used so that a table without rows still yields one tabular with its head.
        do {
            int end = Math.min(start + n, rows.size());
            if (start > 0) {
                sb.append("\\newpage\n");
            }
            sb.append("\\begin{tabular}{").append(coldef).append("}\n").append(headText);
            for (int i = start; i < end; i++) {
                sb.append(String.join(" & ", rows.get(i))).append(" \\\\");
                // the last row of a tabular is closed by its own line
                if (separators.contains(i) && i < end - 1) {
                    sb.append(" \\hline");
                }
                sb.append("\n");
            }
            sb.append("\\hline\n\\end{tabular}\n");
            start = end;
            // After the first chunk, every chunk takes the full page size.
            n = per;
        } while (start < rows.size());
        return sb.toString();
    }

    /**
     * Returns the column definitions of the columns below the given head entry.
     */
    private String getColumnDefinitions(LatexTableHeadEntry e) {
        // Only leaves produce columns. A grouping entry's own alignment and border are used for
        // its \multicolumn cell in the head, never in the column definition.
        if (e.getSubElements().isEmpty()) {
            return e.getColumnDefinition();
        }
        String s = "";
        for (LatexTableHeadEntry sub : e.getSubElements()) {
            s += getColumnDefinitions(sub);
        }
        return s;
    }

    /**
     * Returns the head rows, framed by horizontal lines, with a partial line below each entry that
     * has sub-elements.
     */
    private String getHeadText() {
        // The number of head rows is the depth of the deepest entry tree. An empty head gives no
        // head rows and only the opening \hline.
        int depth = 0;
        for (LatexTableHeadEntry e : head.getEntries()) {
            depth = Math.max(depth, e.getDepth());
        }
        // a null cell is covered by a \multicolumn to its left
        String[][] cells = new String[depth][getCols()];
        String[] clines = new String[depth];
        for (int l = 0; l < depth; l++) {
            clines[l] = "";
        }
        int col = 0;
        for (LatexTableHeadEntry e : head.getEntries()) {
            // fillHead returns the span of each top entry, so col moves on to the first column of
            // the next entry.
            col += fillHead(e, 0, col, cells, clines);
        }
        StringBuilder sb = new StringBuilder("\\hline\n");
        for (int l = 0; l < depth; l++) {
            ArrayList<String> line = new ArrayList<String>();
            // Skipping null cells leaves one cell per \multicolumn in each row. For top entries A
            // (over B and C) and D, the first row holds the cells of A and D, and the second row
            // holds B, C and an empty cell below D.
            for (String c : cells[l]) {
                if (c != null) {
                    line.add(c);
                }
            }
            sb.append(String.join(" & ", line)).append(" \\\\");
            // Rows above the last end with the partial lines of their grouping entries. The last
            // head row ends with a full \hline, which separates the head from the body.
            sb.append(l < depth - 1 ? clines[l] : " \\hline").append("\n");
        }
        return sb.toString();
    }

    /**
     * Puts the given head entry into its head row at the given column, and the entries below it into
     * the rows below; a column's cells below its entry stay empty.
     *
     * @return the number of columns the entry spans
     */
    private int fillHead(LatexTableHeadEntry e, int level, int col, String[][] cells, String[] clines) {
        int w = e.getWidth();
        // Every head cell is a \multicolumn, even at width 1, so its own alignment and border
        // apply. In the first column the cell overrides the leading "|" of the column definition,
        // so that border is repeated here.
        cells[level][col] = "\\multicolumn{" + w + "}{" + (col == 0 ? "|" : "") + e.getColumnDefinition() + "}{"
                + e.getText() + "}";
        if (e.getSubElements().isEmpty()) {
            // A leaf above the deepest head row gets empty cells in the rows below it, so those
            // rows keep a cell for its column and stay aligned.
            for (int l = level + 1; l < cells.length; l++) {
                cells[l][col] = "";
            }
        } else {
            // The partial line under a grouping entry runs over its columns counted from 1, e.g.
            // \cline{1-2} for an entry spanning columns 0 and 1.
            clines[level] += " \\cline{" + (col + 1) + "-" + (col + w) + "}";
            int c = col;
            for (LatexTableHeadEntry sub : e.getSubElements()) {
                // Sub-entries are placed left to right from the parent's first column, and each
                // advances c by its own span. Their spans add up to w, so they fill the parent's
                // columns exactly.
                c += fillHead(sub, level + 1, c, cells, clines);
            }
        }
        return w;
    }
}
