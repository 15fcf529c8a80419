/*
 * Collects LatexString and LatexTable objects in the order of the add calls. toString writes them
 * into a complete article document, with the user's preamble lines between the document class and
 * the body.
 */
package tools.latex;

import java.util.ArrayList;

/**
 * A LaTeX document made of texts and tables, in the order they are added.
 */
public class LatexFile {

    /** The preamble lines set by the user, e.g. the page geometry. */
    private String pageStyle = "";

    /** The texts and tables of the document body. */
    private ArrayList<Object> contents = new ArrayList<Object>();

    /**
     * Sets the preamble lines written between the document class and the document body.
     *
     * @param s the preamble lines, null for none
     */
    public void setPageStyleDefinitions(String s) {
        // Null becomes an empty text so that toString never writes "null" into the preamble.
        pageStyle = (s != null) ? s : "";
    }

    /**
     * Adds a text to the document body.
     *
     * @param s the text
     */
    public void add(LatexString s) {
        contents.add(s);
    }

    /**
     * Adds a table to the document body.
     *
     * @param t the table
     */
    public void add(LatexTable t) {
        contents.add(t);
    }

    /**
     * Returns the whole LaTeX document; every text and table starts a paragraph of its own, with a
     * small space after it.
     *
     * @return the document
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\\documentclass{article}\n");
        sb.append(pageStyle).append("\n");
        sb.append("\\begin{document}\n");
        for (Object o : contents) {
            // Each item is written as its toString, then a blank line, \medskip and another blank
            // line. With no items, the begin and end lines are still written.
            sb.append(o.toString()).append("\n\n\\medskip\n\n");
        }
        sb.append("\\end{document}\n");
        return sb.toString();
    }
}
