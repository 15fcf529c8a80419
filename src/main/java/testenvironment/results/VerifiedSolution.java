/*
 * Extends a checked solution with the result of comparing it against the best known solution: the
 * objective deviation, the easy-location flag, known infeasibility and whether it is the best.
 * isGlobal combines the check result with these values. getTestStatus turns them and the solution
 * status into a short status string. The table methods append that string as an extra column of
 * the problem table, and SolverResultList counts it.
 */
package testenvironment.results;

import java.util.ArrayList;

import tools.latex.LatexTableHeadEntry;

/**
 * A checked solution verified against the best known solution of its problem: whether the global
 * optimum was found, whether the problem's optimum is easy to locate, whether the problem is
 * infeasible as far as known, and whether it is the best known solution. From these and the
 * solution status follows the test status.
 */
public class VerifiedSolution extends CheckedSolution {

    /** The deviation of the objective from the best known one, relative when large. */
    protected double globdev;

    /** The global optimum is easy to locate. */
    protected boolean easy;

    /** No feasible point of the problem is known. */
    protected boolean infeas;

    /** This is the best known solution. */
    protected boolean best;

    /**
     * Creates a verified solution.
     *
     * @param cs the checked solution
     * @param globdev the deviation of the objective from the best known one
     * @param easy true if the global optimum is easy to locate
     * @param infeas true if no feasible point of the problem is known
     * @param best true if this is the best known solution
     */
    public VerifiedSolution(CheckedSolution cs, double globdev, boolean easy, boolean infeas, boolean best) {
        // The state of the checked solution comes through the CheckedSolution constructor, and the
        // four values are kept as given. The flags are protected, so SolverResultList, in the same
        // package, reads easy and infeas directly.
        super(cs);
        this.globdev = globdev;
        this.easy = easy;
        this.infeas = infeas;
        this.best = best;
    }

    /**
     * Tells if the global optimum was found: the check passed and the problem is a CSP, or this is
     * the best known solution, or the objective deviates from the best known one by at most the
     * precision of the results (10^-NUMBERPREC).
     *
     * @return true if the global optimum was found
     */
    public boolean isGlobal() {
        // A failed check is never global, whatever the deviation. A CSP has no objective to
        // compare, so passing the check is enough. The bound is inclusive, so a deviation equal to
        // 10^-NUMBERPREC still counts as found.
        return solutionCheckPassed()
                && (prob.isCSP() || best || globdev <= Math.pow(10, -ResultConstants.NUMBERPREC));
    }

    /**
     * Returns the test status:
     * no result (X): "-";
     * infeasibility claimed (I): I! if no feasible point is known, else I?;
     * check failed: F? if a point was claimed (G, L, TL), else F-;
     * check passed without a best known solution: C;
     * check passed: E or H for the location, then for a global claim (G) G! or G?, else G+ or G-,
     * then B if this is the best known solution.
     *
     * @return the test status
     */
    protected String getTestStatus() {
        // Order matters here. A missing result and an infeasibility claim are decided before the
        // check, so an infeasibility claim is judged only by infeas, never by solutionCheckPassed.
        if (solstatus.equals(ResultConstants.SSTATUS_NOTACCEPTED)) {
            return "-";
        }
        if (solstatus.equals(ResultConstants.SSTATUS_INFEASIBLE)) {
            return infeas ? ResultConstants.TESTATUS_INFEAS_CORRECT : ResultConstants.TESTATUS_INFEAS_WRONG;
        }
        if (!solutionCheckPassed()) {
            if (solstatus.equals(ResultConstants.SSTATUS_GLOBAL) || solstatus.equals(ResultConstants.SSTATUS_LOCAL)
                    || solstatus.equals(ResultConstants.SSTATUS_TIMEOUT_LOCAL)) {
                return ResultConstants.TESTATUS_WRONG_FEAS;
            }
            return ResultConstants.TESTATUS_FEAS_NOTFOUND;
        }
        // An infinite deviation stands for having no best known objective, so neither a location
        // nor a global verdict is given.
        if (globdev == Double.POSITIVE_INFINITY) {
            // no best known solution to compare with
            return ResultConstants.TESTATUS_CORRECT;
        }
        String s = easy ? ResultConstants.TESTATUS_EASY : ResultConstants.TESTATUS_HARD;
        if (solstatus.equals(ResultConstants.SSTATUS_GLOBAL)) {
            // Since the check has passed, isGlobal here depends only on CSP, best and the
            // deviation. The parts are joined by single spaces. For example, an easy,
            // claimed-global, found and best solution gives TESTATUS_EASY, TESTATUS_GLOBAL_CORRECT
            // and TESTATUS_BEST in that order.
            s += " " + (isGlobal() ? ResultConstants.TESTATUS_GLOBAL_CORRECT : ResultConstants.TESTATUS_GLOBAL_WRONG);
        } else {
            s += " " + (isGlobal() ? ResultConstants.TESTATUS_GLOBAL_FOUND : ResultConstants.TESTATUS_GLOBAL_NOTFOUND);
        }
        if (best) {
            s += " " + ResultConstants.TESTATUS_BEST;
        }
        return s;
    }

    /**
     * Returns the table line of CheckedSolution, followed by the test status when testatus is set.
     */
    protected ArrayList<String> toTableLine(boolean sobj, boolean sstatus, boolean stime, boolean ssplits,
                                            boolean schkerr, boolean testatus) {
        ArrayList<String> v = super.toTableLine(sobj, sstatus, stime, ssplits, schkerr);
        // The status is appended last to match the head column that getLatexTableHeadEntry adds
        // last. Both methods must get the same flags, or the columns shift.
        if (testatus) {
            v.add(getTestStatus());
        }
        return v;
    }

    /**
     * Returns the head entry of CheckedSolution, with a column for the test status when testatus is set.
     */
    protected LatexTableHeadEntry getLatexTableHeadEntry(boolean sobj, boolean sstatus, boolean stime,
                                                         boolean ssplits, boolean schkerr, boolean testatus) {
        LatexTableHeadEntry headE = super.getLatexTableHeadEntry(sobj, sstatus, stime, ssplits, schkerr);
        if (testatus) {
            headE.addSubElement(new LatexTableHeadEntry("test", "l", "|"));
        }
        return headE;
    }
}
