/*
 * Holds the outcome of one LaTeX run, set in the constructor with no setters. LatexRunner passes
 * itself, the LaTeX and PDF names exactly as given to start, and a result text, then hands this
 * same event to latexFinished or latexFailed of every listener.
 */
package tools.latex;

/**
 * Tells a LatexListener how a LaTeX run ended.
 */
public class LatexEvent {

    /** The runner that ran LaTeX. */
    private Object source;

    /** The LaTeX file. */
    private String latexFilename;

    /** The PDF file. */
    private String outputFilename;

    /** The result text. */
    private String result;

    /**
     * Creates an event.
     *
     * @param source the runner that ran LaTeX
     * @param latexFilename the LaTeX file
     * @param outputFilename the PDF file
     * @param result the result text
     */
    public LatexEvent(Object source, String latexFilename, String outputFilename, String result) {
        this.source = source;
        this.latexFilename = latexFilename;
        this.outputFilename = outputFilename;
        this.result = result;
    }

    /**
     * Returns the runner that ran LaTeX.
     *
     * @return the runner
     */
    public Object getSource() {
        return source;
    }

    /**
     * Returns the name of the LaTeX file.
     *
     * @return the file name
     */
    public String getLatexFilename() {
        return latexFilename;
    }

    /**
     * Returns the name of the PDF file.
     *
     * @return the file name
     */
    public String getOutputFilename() {
        return outputFilename;
    }

    /**
     * Returns the result text: a success note, or why the run failed.
     *
     * @return the result text
     */
    public String getResult() {
        return result;
    }
}
