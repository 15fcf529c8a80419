/*
 * Collects verified solutions into nested sorted maps keyed by solver name, library name and
 * problem name, and renders them as a LaTeX document. addSolution fills the maps during a
 * verification run. toLatexFile walks them afterwards in key order and calls getTable for each
 * solver and library pair, then adds the configured legend. Each table has one row per solution
 * status and counts that status's solutions by acceptance and by location.
 */
package testenvironment.results;

import java.util.TreeMap;

import testenvironment.model.Config;

import tools.latex.LatexFile;
import tools.latex.LatexTable;
import tools.latex.LatexTableHead;
import tools.latex.LatexTableHeadEntry;
import tools.latex.LatexTableWrongIndexException;

/**
 * The verified solutions of a test run, by solver and library, summarized as one table for each
 * solver and library.
 */
public class SolverResultList {

    /** The solutions by solver name, library name and problem name. */
    private TreeMap<String,TreeMap<String,TreeMap<String,VerifiedSolution>>> solutions =
            new TreeMap<String,TreeMap<String,TreeMap<String,VerifiedSolution>>>();

    /**
     * Adds a verified solution; a later solution of the same solver for the same problem replaces
     * the earlier one.
     *
     * @param sol the verified solution
     */
    void addSolution(VerifiedSolution sol) {
        // The solution is filed under its solver name and then its library name, and inner maps
        // are created on first use. They are never removed, so every pair with at least one
        // solution gets a table.
        String libname = sol.getProblem().getLibrary().getLibName();
        TreeMap<String,TreeMap<String,VerifiedSolution>> libs = solutions.get(sol.getSolverName());
        if (libs == null) {
            libs = new TreeMap<String,TreeMap<String,VerifiedSolution>>();
            solutions.put(sol.getSolverName(), libs);
        }
        TreeMap<String,VerifiedSolution> probs = libs.get(libname);
        if (probs == null) {
            probs = new TreeMap<String,VerifiedSolution>();
            libs.put(libname, probs);
        }
        // The key is the problem name only. A second solution of the same solver for a problem
        // with the same name in the same library overwrites the first, even if it came from
        // another criteria.
        probs.put(sol.getProblem().getProblemName(), sol);
    }

    /**
     * Tells if no solution has been added.
     *
     * @return true if there are no solutions
     */
    public boolean isEmpty() {
        return solutions.isEmpty();
    }

    /**
     * Returns the summary: for each solver and library a table with a row for each solution status
     * and the counts of its solutions: accepted and wrong (a claim found wrong), and, for an easy
     * and a hard location, global optimum found (+G), not found (-G) and infeasible problem (I).
     * The legend follows.
     *
     * @return the LaTeX document
     */
    public LatexFile toLatexFile() {
        LatexFile file = new LatexFile();
        file.setPageStyleDefinitions(Config.getLatexPageStyle());
        // TreeMap key sets iterate in ascending string order, so the tables appear sorted by
        // solver name and then by library name.
        for (String solvername : solutions.keySet()) {
            for (String libname : solutions.get(solvername).keySet()) {
                file.add(getTable(solvername, libname));
            }
        }
        file.add(Config.getLatexTableLegend());
        return file;
    }

    /**
     * Returns the table of a solver on a library.
     */
    private LatexTable getTable(String solvername, String libname) {
        // Underscores are escaped because they are special in LaTeX. The head spans nine columns
        // (stat, acc, wrong and two location groups of three), which matches the status column
        // plus the eight counts below.
        LatexTableHeadEntry nameE = new LatexTableHeadEntry(solvername.replace("_", "\\_") + " on {\\tt "
                + libname.replace("_", "\\_") + "}", "c", "|");
        nameE.addSubElement(new LatexTableHeadEntry("stat", "c", "|"));
        nameE.addSubElement(new LatexTableHeadEntry("acc", "r", "|"));
        nameE.addSubElement(new LatexTableHeadEntry("wrong", "r", "|"));
        for (String location : new String[] {"easy location", "hard location"}) {
            LatexTableHeadEntry locE = new LatexTableHeadEntry(location, "c", "|");
            locE.addSubElement(new LatexTableHeadEntry("+G", "r", ""));
            locE.addSubElement(new LatexTableHeadEntry("-G", "r", ""));
            locE.addSubElement(new LatexTableHeadEntry("I", "r", "|"));
            nameE.addSubElement(locE);
        }
        LatexTableHead head = new LatexTableHead();
        head.addSubElement(nameE);
        LatexTable tab = new LatexTable(head);
        // There is one row for each status in SSTATUS_ORDER, in that order, even when no solution
        // has that status; its counts are then all zero.
        for (int row = 0; row < ResultConstants.SSTATUS_ORDER.length; row++) {
            String status = ResultConstants.SSTATUS_ORDER[row];
            // acc, wrong, then +G, -G, I for the easy and for the hard location
            int[] counts = new int[8];
            for (VerifiedSolution sol : solutions.get(solvername).get(libname).values()) {
                if (sol.getSolutionStatus().equals(status)) {
                    // Each matching solution is counted once as accepted or wrong. A test status
                    // containing "?" goes to index 1 (wrong) and any other, including "-", goes to
                    // index 0 (accepted).
                    counts[sol.getTestStatus().contains("?") ? 1 : 0]++;
                    int loc = sol.easy ? 2 : 5;
                    counts[loc + (sol.isGlobal() ? 0 : (sol.infeas ? 2 : 1))]++;
                }
            }
            try {
                // Column 0 holds the status and columns 1 to 8 hold the counts. An index error is
                // only printed, which leaves the row incomplete.
                tab.setEntry(row, 0, status);
                for (int i = 0; i < counts.length; i++) {
                    tab.setEntry(row, i + 1, "" + counts[i]);
                }
            } catch (LatexTableWrongIndexException ex) {
                ex.printStackTrace();
            }
        }
        return tab;
    }
}
