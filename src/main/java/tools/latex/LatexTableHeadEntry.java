package tools.latex;

public class LatexTableHeadEntry {
    public LatexTableHeadEntry(String text, String align, String border) { throw new UnsupportedOperationException(); }
    public void addSubElement(LatexTableHeadEntry e) { throw new UnsupportedOperationException(); }
}
