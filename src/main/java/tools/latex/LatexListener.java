package tools.latex;

public interface LatexListener {
    void latexFinished(LatexEvent le);
    void latexFailed(LatexEvent le);
}
