/*
 * Signals a setEntry call whose row is negative or whose column lies outside the head's leaf
 * columns. It is a checked exception.
 */
package tools.latex;

/**
 * Thrown when a table entry is set outside the columns of the table head or at a negative row.
 */
public class LatexTableWrongIndexException extends Exception {

    /**
     * Creates the exception.
     *
     * @param message the description of the wrong index
     */
    public LatexTableWrongIndexException(String message) {
        super(message);
    }
}
