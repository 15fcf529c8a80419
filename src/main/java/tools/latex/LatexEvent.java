package tools.latex;

public class LatexEvent {
    public Object getSource() { throw new UnsupportedOperationException(); }
    public String getLatexFilename() { throw new UnsupportedOperationException(); }
    public String getOutputFilename() { throw new UnsupportedOperationException(); }
    public String getResult() { throw new UnsupportedOperationException(); }
}
