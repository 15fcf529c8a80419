package testenvironment.results;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import testenvironment.model.Problem;

/**
 * Tests the test status of results verified against the best known solution.
 */
public class VerifiedSolutionTest {

    private static final double INF = Double.POSITIVE_INFINITY;

    /**
     * Problem p with 2 and 1, matching the 2 and 1 in the entries below.
     */
    private static final Problem PROB = new Problem("p", 2, 1, false);

    /** A feasible best known solution with objective 1. */
    private static HitListEntry feasible() throws Exception {
        return HitListEntry.parse("1 p 2 1 OPT ref 0.0 G 1.0");
    }

    /** No feasible point known. */
    private static HitListEntry infeasible() throws Exception {
        return HitListEntry.parse("1 p 2 1 OPT - Inf X Inf");
    }

    private static VerifiedSolution verify(String status, double obj, double viol, HitListEntry hle,
                                           VerifiedSolution refchk) {
        // Only status and objective vary; the other Solution fields are fixed for every case.
        Solution s = new Solution(PROB, "s", "", -1, obj, status, 1.0, -1);
        // The same violation is passed for both violation arguments.
        return new CheckedSolution(s, obj, viol, viol, "c1").verify(hle, refchk);
    }

    /** Returns the test status column of the verified result. */
    private static String status(String status, double obj, double viol, HitListEntry hle,
                                 VerifiedSolution refchk) {
        // With only the last flag true, the first element of the line is the test status.
        return verify(status, obj, viol, hle, refchk).toTableLine(false, false, false, false, false, true).get(0);
    }

    @Test
    public void acceptedPointsTellLocationGlobalClaimAndBest() throws Exception {
        HitListEntry hle = feasible();
        // The reference result reaches the best known value itself, so passing it as refchk marks
        // p as reached by the reference.
        VerifiedSolution refchk = verify("G", 1.0, 0, hle, null);
        // the reference reached the best known value, so the problem is easy
        assertEquals("E G! B", status("G", 1.0, 0, hle, refchk));
        // Without a reference result the same point starts with H instead of E.
        assertEquals("H G! B", status("G", 1.0, 0, hle, null));
        assertEquals("E G?", status("G", 1.5, 0, hle, refchk));
        // within the precision of the results the global optimum counts as found
        assertEquals("E G+", status("L", 1.0000001, 0, hle, refchk));
        // A TL claim at 1.5, worse than the best 1.0, reads G-.
        assertEquals("E G-", status("TL", 1.5, 0, hle, refchk));
    }

    @Test
    public void rejectedPointsAndInfeasibilityClaims() throws Exception {
        // A violation of 0.5 rejects the point: an L claim gives F?, a U claim F-.
        assertEquals("F?", status("L", 1.0, 0.5, feasible(), null));
        assertEquals("F-", status("U", 1.0, 0.5, feasible(), null));
        // An infeasibility claim reads I! when no feasible point is known and I? when one is;
        // status X gives a dash.
        assertEquals("I!", status("I", INF, INF, infeasible(), null));
        assertEquals("I?", status("I", INF, INF, feasible(), null));
        assertEquals("-", status("X", INF, INF, feasible(), null));
    }
}
