package tools.latex;

public class LatexTable {
    public LatexTable(LatexTableHead head) { throw new UnsupportedOperationException(); }
    public void setEntry(int row, int col, String s) throws LatexTableWrongIndexException { throw new UnsupportedOperationException(); }
    public int getRows() { throw new UnsupportedOperationException(); }
    public int getCols() { throw new UnsupportedOperationException(); }
    public void addLineSeparatorAfter(int row) { throw new UnsupportedOperationException(); }
    public void setMaxLinesPerPage(int n) { throw new UnsupportedOperationException(); }
    public void setFirstPageLineShift(int n) { throw new UnsupportedOperationException(); }
}
