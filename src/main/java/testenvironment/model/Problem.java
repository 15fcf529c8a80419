package testenvironment.model;

public class Problem implements Comparable<Problem> {
    public Problem(String name, int nvars, int ncons, boolean csp) { throw new UnsupportedOperationException(); }
    public Problem(Library lib, String name) { throw new UnsupportedOperationException(); }
    public String getProblemName() { throw new UnsupportedOperationException(); }
    public Library getLibrary() { throw new UnsupportedOperationException(); }
    public int getVariableNumber() { throw new UnsupportedOperationException(); }
    public int getConstraintNumber() { throw new UnsupportedOperationException(); }
    public boolean isCSP() { throw new UnsupportedOperationException(); }
    public boolean isDagInfoOk() { throw new UnsupportedOperationException(); }
    public boolean isDagInfoMissing() { throw new UnsupportedOperationException(); }
    public boolean isDagInfoWrong() { throw new UnsupportedOperationException(); }
    public int compareTo(Problem p) { throw new UnsupportedOperationException(); }
}
