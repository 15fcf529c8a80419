package tools.latex;

public class LatexRunner {
    public void addLatexListener(LatexListener l) { throw new UnsupportedOperationException(); }
    public void start(String tex, String pdf, long timeout, boolean b) { throw new UnsupportedOperationException(); }
}
