package testenvironment.results;

import tools.latex.LatexFile;

public class SolverResultList {
    public boolean isEmpty() { throw new UnsupportedOperationException(); }
    public LatexFile toLatexFile() { throw new UnsupportedOperationException(); }
}
