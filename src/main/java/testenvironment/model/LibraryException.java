/*
 * Checked exception that carries only a message string.
 */
package testenvironment.model;

public class LibraryException extends Exception {
    public LibraryException(String message) { super(message); }
}
