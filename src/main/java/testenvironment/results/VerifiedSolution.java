package testenvironment.results;

import java.util.ArrayList;

import tools.latex.LatexTableHeadEntry;

public class VerifiedSolution extends CheckedSolution {
    public VerifiedSolution(CheckedSolution cs, double globdev, boolean easy, boolean infeas, boolean best) { super(cs); throw new UnsupportedOperationException(); }
    public boolean isGlobal() { throw new UnsupportedOperationException(); }
    protected ArrayList<String> toTableLine(boolean sobj, boolean sstatus, boolean stime, boolean ssplits, boolean schkerr, boolean testatus) { throw new UnsupportedOperationException(); }
    protected LatexTableHeadEntry getLatexTableHeadEntry(boolean sobj, boolean sstatus, boolean stime, boolean ssplits, boolean schkerr, boolean testatus) { throw new UnsupportedOperationException(); }
}
