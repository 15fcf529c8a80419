package tools.latex;

/**
 * Listens to the end of the runs of a LatexRunner.
 */
public interface LatexListener {

    /**
     * Called when the PDF file has been created.
     *
     * @param le the event
     */
    void latexFinished(LatexEvent le);

    /**
     * Called when the PDF file could not be created.
     *
     * @param le the event, its result tells why
     */
    void latexFailed(LatexEvent le);
}
