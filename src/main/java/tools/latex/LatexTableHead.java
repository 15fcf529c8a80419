package tools.latex;

public class LatexTableHead {
    public void addSubElement(LatexTableHeadEntry e) { throw new UnsupportedOperationException(); }
}
