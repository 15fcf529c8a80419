/*
 * Wraps a fixed piece of LaTeX text so it can be handed to a document as an object. toString
 * returns the text exactly as it was passed in, null included.
 */
package tools.latex;

/**
 * A piece of LaTeX text that is put into a LatexFile as it is.
 */
public class LatexString {

    /** The LaTeX text. */
    private String text;

    /**
     * Creates a LaTeX text.
     *
     * @param s the LaTeX text, written into the document unchanged
     */
    public LatexString(String s) {
        this.text = s;
    }

    /**
     * Returns the LaTeX text.
     *
     * @return the LaTeX text
     */
    @Override
    public String toString() {
        return text;
    }
}
