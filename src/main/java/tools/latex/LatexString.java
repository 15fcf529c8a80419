package tools.latex;

public class LatexString {
    public LatexString(String s) { throw new UnsupportedOperationException(); }
}
