package tools.latex;

public class LatexTableWrongIndexException extends Exception {
    public LatexTableWrongIndexException(String message) { super(message); }
}
