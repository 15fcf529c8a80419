package tools.latex;

public class LatexFile {
    public void setPageStyleDefinitions(String s) { throw new UnsupportedOperationException(); }
    public void add(LatexString s) { throw new UnsupportedOperationException(); }
    public void add(LatexTable t) { throw new UnsupportedOperationException(); }
}
