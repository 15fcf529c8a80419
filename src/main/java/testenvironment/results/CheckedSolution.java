package testenvironment.results;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import testenvironment.model.Config;
import testenvironment.model.Library;
import testenvironment.model.Problem;
import testenvironment.model.Solver;

import tools.MyUtils;
import tools.latex.LatexTableHeadEntry;

/**
 * This class represents solutions checked for the amount of violation of the given solution.
 */

public class CheckedSolution extends Solution {

    // /////////////////////////////////////////////////////////////////////////
    // Members
    // /////////////////////////////////////////////////////////////////////////

    /**
     * The constraint violation.
     */
    protected double violation;

    /**
     * The maximal violation of the solution.
     */
    protected double maxviolation;

    /**
     * The index of the constraint where the maximal violation occurs.
     */
    protected String maxviolationindex;

    /**
     * A flag showing if the check is valid or not.
     */

    protected boolean valid;

    // /////////////////////////////////////////////////////////////////////////
    // Constructors/Initializers
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Creates an empty, unchecked solution with infinite violations.
     */
    protected CheckedSolution() {
        // Infinite violations mark the solution as unchecked. solutionCheckPassed is then false,
        // and any solution that passes the check ranks above it.
        this.maxviolation = Double.POSITIVE_INFINITY;
        this.violation = Double.POSITIVE_INFINITY;
        this.maxviolationindex = null;
        this.valid = false;
    }

    /**
     * Creates a solution for the given problem and solver. All other values are left undefined.
     * 
     * @param prob
     *            the problem for which this solution is created.
     * @param solvername
     *            the solvername of the solver of this solution.
     */
    public CheckedSolution(final Problem prob,
                           final String solvername) {

        // These are the same unchecked defaults as the no-argument constructor. Only the problem
        // and the solver name come from the arguments.
        super(prob, solvername);
        this.maxviolation = Double.POSITIVE_INFINITY;
        this.violation = Double.POSITIVE_INFINITY;
        this.maxviolationindex = null;
        this.valid = false;
    }

    /**
     * Creates a CheckedSolution from a Solution.
     * 
     * @param s
     *            the solution.
     */
    private CheckedSolution(final Solution s) {
        // This copies the solution's data but no check result. It is used when checking failed or
        // was skipped.
        super(s);
        this.maxviolation = Double.POSITIVE_INFINITY;
        this.violation = Double.POSITIVE_INFINITY;
        this.maxviolationindex = null;
        this.valid = false;
    }

    /**
     * Creates a CheckedSolution from a given Solution as a valid solution with the given objective, violation,
     * maxviolation and maxviolationindex. The validity flag is set.
     * 
     * @param sol
     *            the solution.
     * @param obj
     *            the objective.
     * @param violation
     *            the total violation.
     * @param maxviolation
     *            the maximal violation.
     * @param maxviolationindex
     *            the maximal violation index.
     */
    public CheckedSolution(final Solution sol,
                           final double obj,
                           final double violation,
                           final double maxviolation,
                           final String maxviolationindex) {

        // obj replaces whatever objective the source solution carried.
        super(sol);
        this.obj = obj;
        this.violation = violation;
        this.maxviolation = maxviolation;
        this.maxviolationindex = maxviolationindex;
        this.valid = true;
    }

    /**
     * The copy constructor.
     * 
     * @param cs
     *            the checked solution to be copied.
     */
    protected CheckedSolution(final CheckedSolution cs) {
        // Every check field is copied, including the validity flag, so a HitListEntry built from
        // this ranks exactly as the original does.
        super(cs);

        this.violation = cs.violation;
        this.maxviolation = cs.maxviolation;
        this.maxviolationindex = cs.maxviolationindex;
        this.valid = cs.valid;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Getters/Setters
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Returns the constraint violation.
     * 
     * @return the constraint violation.
     */
    public double getConstraintViolation() {
        return this.violation;
    }

    /**
     * Checks if the result has been checked without any violations.
     * 
     * @return true if the result has been checked without violations.
     */
    public boolean solutionCheckPassed() {
        // Zero or negative counts as passed. The infinite default of an unchecked solution never
        // passes.
        return (this.violation <= 0);
    }

    /**
     * Returns the maximal constraint violation.
     * 
     * @return the maximal constraint violation.
     */
    public double getMaxConstraintViolation() {
        return this.maxviolation;
    }

    /**
     * Returns the index of the constraint for the maximal constraint violation.
     * 
     * @return the index of the constraint for the maximal constraint violation.
     */
    public String getMaxConstraintViolationIndex() {
        return this.maxviolationindex;
    }

    /**
     * Returns the validity flag.
     * 
     * @return true if the checked result is valid.
     */
    public boolean isValid() {
        return this.valid;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Methods
    // /////////////////////////////////////////////////////////////////////////

    public static CheckedSolution getCheckedSolution(final Problem prob,
                                                     final Solver solver,
                                                     final boolean best) {
        // determine all results directories of the solver for the problem
        ArrayList<String> resdirs = new ArrayList<String>();
        // Returns the best result over the solver's result directories for the problem, or null
        // when no directory yields a readable solution. A null solver reads the library's
        // reference solutions from the single empty subdirectory.
        final Library lib = prob.getLibrary();
        final String libname = prob.getLibrary().getLibName();
        String solverResDir = "";
        String solvername = "";
        if (solver != null) {
            solverResDir = solver.getSolverResDir();
            solvername = solver.getSolverName();
            if (best) {
                resdirs = solver.getAllSolverResDirsForLib(libname);
            }
            else {
                // With best false, only this computer's directory is tried: library "lib1" on
                // computer "Alpha" gives "lib1_alp". A computer name of three characters or fewer
                // yields no directory and so null.
                String cname = MyUtils.getComputerName().toLowerCase();
                if (cname.length() > 3) {
                    resdirs.add(libname + "_" + cname.substring(0, 3));
                }
            }
        }
        else {
            solverResDir = lib.getLibSolDir();
            solvername = "REFERENCE";
            resdirs.add("");
        }
        // for each result directory check the solutions
        CheckedSolution bestsol = null;
        for (String resdir : resdirs) {
            try {
                Solution s = Solution.getSolution(prob, solvername, solverResDir, resdir);
                CheckedSolution cs = null;
                // Status "X" solutions are not checked. They keep infinite violation and rank
                // below any solution that passes the check.
                if (!s.getSolutionStatus().equals(ResultConstants.SSTATUS_NOTACCEPTED)) {
                    try {
                        // A failed check leaves cs null, so the directory still contributes an
                        // unchecked copy instead of being dropped.
                        cs = s.check(solverResDir);
                    }
                    catch (ParseException ex) {
                    }
                    catch (IOException ex) {
                    } // does not harm if the solution is not valid,
                }
                if (cs == null) {
                    cs = new CheckedSolution(s);
                }
                // compareTo returns 1 only for a strictly better result, so on ties the earlier
                // directory wins.
                if (bestsol == null || cs.compareTo(bestsol) == 1) {
                    bestsol = cs;
                }
            }
            catch (ParseException ex) {
            }
            catch (IOException ex) {
            } // does not harm...
        }
        return bestsol;
    }

    @Override
    public int compareTo(final Solution s) {
        // Returns 1 if this is better and -1 if worse. Passing the check beats failing it. When
        // both pass on a non-CSP problem, the lower objective wins. Otherwise the lower violation
        // wins, and the lower objective breaks ties on equal violation.
        if (s == null) {
            return 1;
        } // any solution is better than none
        if (s instanceof CheckedSolution) {
            CheckedSolution cs = (CheckedSolution) s;
            boolean corr = this.solutionCheckPassed();
            boolean cscorr = cs.solutionCheckPassed();
            boolean errbett = this.violation < cs.violation;
            boolean erreq = this.violation == cs.violation;
            boolean objbett = this.obj < cs.obj;
            boolean objeq = this.obj == cs.obj;
            // This test runs before the pass/fail rules, so equal results on the same problem give
            // 0, which equals and the hit list use to detect the best solver.
            if (erreq && objeq) {
                return this.prob.compareTo(s.prob);
            } // if they have the same result both are equal even if not the same solution
            if (corr && !cscorr) {
                return 1;
            }
            if (!corr && cscorr) {
                return -1;
            }
            if (!this.getProblem().isCSP() && corr && cscorr) {
                return objbett ? 1 : -1;
            }
            // For example, violation 1e-3 beats 2e-3 whatever the objectives.
            return (errbett || erreq && objbett) ? 1 : -1;
        }
        // Against a plain Solution only the problems are compared.
        return this.prob.compareTo(s.getProblem());
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof CheckedSolution) {
            // Equality follows compareTo, so two different solutions with the same violation and
            // objective for the same problem are equal.
            return this.compareTo((CheckedSolution) o) == 0;
        }
        if (o instanceof Solution) {
            return super.equals(o);
        }
        if (o instanceof Problem) {
            return this.prob.equals(o);
        }
        return false;
    }

    public VerifiedSolution verify(final HitListEntry hle,
                                   final VerifiedSolution refchk) {
        // Without hle all flags stay false and globdev stays infinite.
        boolean easy = false;
        double globdev = Double.POSITIVE_INFINITY;
        boolean infeas = false;
        boolean best = false;
        if (hle != null) {
            if (this.obj != Double.POSITIVE_INFINITY) {
                double hlobj = hle.getObjective();
                if (this.obj == Double.POSITIVE_INFINITY) {
                    globdev = Double.POSITIVE_INFINITY;
                }
                else if (hlobj == Double.POSITIVE_INFINITY) {
                    // Negative infinity means this objective beats a best known entry that has no
                    // finite objective.
                    globdev = Double.NEGATIVE_INFINITY;
                }
                else {
                    // Objective 102 against best known 100 gives 2, then 2/100 = 0.02 when the
                    // relative error threshold is below 100.
                    globdev = this.obj - hlobj; // the error for solvers answering now is equal to the difference to
                                                // the best known solution
                    double d = Math.abs(Math.min(this.obj, hlobj));
                    // Below the threshold the absolute difference is kept, so objectives near zero
                    // do not inflate the ratio.
                    if (d > Config.getRelativeErrorThreshold()) { // difference to the problem's best known solution is
                                                                 // relative
                        globdev = globdev / d; // the relative global deviation to the best solver
                    }
                }
            }
            infeas = !hle.solutionCheckPassed();
            // True when hle ties with this solution under compareTo: same problem, violation and
            // objective.
            best = hle.compareTo(this) == 0;
            // Easy requires a best known entry that passes the check and a reference check that
            // passed and is global.
            easy = !infeas && refchk != null && refchk.solutionCheckPassed() && refchk.isGlobal();
        }
        return new VerifiedSolution(this, globdev, easy, infeas, best);
    }

    protected ArrayList<String> toTableLine(final boolean sobj,
                                            final boolean sstatus,
                                            final boolean stime,
                                            final boolean ssplits,
                                            final boolean schkerr) {
        ArrayList<String> v = super.toTableLine(sobj, sstatus, stime, ssplits);
        if (schkerr) {
            // Unchecked status "X" shows "-". An exact zero prints as "0" rather than in
            // scientific format.
            if (this.solstatus.equals(ResultConstants.SSTATUS_NOTACCEPTED)) {
                v.add("-");
            }
            else {
                v.add((this.violation != 0) ? ("" + ResultConstants.sciFormat(this.violation)) : "0");
            }
        }
        return v;
    }

    protected LatexTableHeadEntry getLatexTableHeadEntry(final boolean sobj,
                                                         final boolean sstatus,
                                                         final boolean stime,
                                                         final boolean ssplits,
                                                         final boolean schkerr) {
        LatexTableHeadEntry headE = super.getLatexTableHeadEntry(sobj, sstatus, stime, ssplits);
        if (schkerr) {
            // Added under the same flag as the column in toTableLine, so the header and rows keep
            // the same column count.
            LatexTableHeadEntry chkE = new LatexTableHeadEntry("chkerr", "r", "|");
            headE.addSubElement(chkE);
        }
        return headE;

    }

}
