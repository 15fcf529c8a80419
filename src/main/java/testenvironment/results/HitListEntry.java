package testenvironment.results;

import java.text.ParseException;
import java.util.StringTokenizer;
import java.util.Vector;

import testenvironment.model.Problem;

/**
 * This is a solution and the corresponding solver who was the best solver for solving a given problem.
 */
public class HitListEntry extends CheckedSolution {

    // /////////////////////////////////////////////////////////////////////////
    // Constants
    // /////////////////////////////////////////////////////////////////////////

    /**
     * The empty string that simulates undefined elements.
     */
    private final static String NONE = "-";

    /**
     * The unknown string.
     */
    private final static String UNKNOWN = "?";

    // /////////////////////////////////////////////////////////////////////////
    // Constructors/Initializers
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Creates an hit list entry from the given checked solution.
     * 
     * @param s
     *            the given checked solution.
     */
    public HitListEntry(final CheckedSolution s) {
        // Keeps the check results of s, including validity.
        super(s);
    }

    /**
     * Creates a new entry.
     * 
     * @param probname
     *            the problem name.
     * @param solvername
     *            the solver name.
     * @param nvars
     *            the number of variables in the problem.
     * @param ncons
     *            the number of constraints in the problem.
     * @param csp
     *            if the problem is a CSP.
     * @param obj
     *            the objective value in the problem.
     * @param violation
     *            the constraint violation.
     * @param solstatus
     *            the solution status.
     */
    private HitListEntry(final String probname,
                         final String solvername,
                         final int nvars,
                         final int ncons,
                         final boolean csp,
                         final double obj,
                         final double violation,
                         final String solstatus) {
        // The Problem is rebuilt from the parsed fields only. valid stays false and maxviolation
        // infinite, since hit-list lines do not store them.
        super(new Problem(probname, nvars, ncons, csp), solvername);
        this.obj = obj;
        this.violation = violation;
        this.solstatus = solstatus;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Methods //
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Transforms the entry into a string vector. The vectors contain the string representation of Count, Problem Name,
     * number of variables, number of constraints, problem type, Solver name, Error, Solution Status, and Objective
     * value.
     * 
     * @param number
     *            the number.
     * @return the string vector.
     */
    protected Vector<String> toVector(final int number) {
        Vector<String> vec = new Vector<String>();
        // Count column. Every branch below adds four cells after the name, so a row always has
        // nine cells, matching the token count parse expects.
        vec.add("" + (number));
        // Problem Name
        vec.add(this.prob.getProblemName());
        int nvars = this.prob.getVariableNumber();
        // A negative variable count, as parse sets for "?", writes "?" for variables, constraints
        // and type. Reading that back gives -1, -1 and a non-CSP problem.
        if (nvars < 0) {
            vec.add(UNKNOWN);
            vec.add(UNKNOWN);
            vec.add(UNKNOWN);
        }
        else {
            // number of variables
            vec.add("" + (nvars));
            // number of constraints
            vec.add("" + (this.prob.getConstraintNumber()));
            // problem type
            vec.add("" + (this.prob.isCSP() ? "CSP" : "OPT"));
        }
        // the solver
        if (this.solvername == null) {
            // With no solver the row reads "-", "-", "X", "-". Parse returns that as solver "-",
            // infinite violation, status "X" and infinite objective.
            vec.add(NONE);
            vec.add(NONE);
            vec.add(ResultConstants.SSTATUS_NOTACCEPTED);
            vec.add(NONE);
        }
        else {
            vec.add(this.solvername);
            // the violation
            vec.add("" + (this.violation == Double.POSITIVE_INFINITY ? "Inf" : this.violation));
            // the solution status
            vec.add("" + (this.solstatus));
            // and the objective value
            vec.add("" + (this.obj == Double.POSITIVE_INFINITY ? "Inf" : this.obj));
        }
        return vec;
    }

    /**
     * Parses the given string and returns the corresponding HitListEntry.
     * 
     * @param s
     *            the given string.
     * @return the corresponding HLE.
     * @throws ParseException
     *             if it is not an valid HLE.
     */
    public static HitListEntry parse(final String s) throws ParseException {
        // Space and tab both separate tokens, so the padding from HitList.toString is ignored. A
        // name containing a space changes the token count and fails the parse.
        StringTokenizer tok = new StringTokenizer(s, " \t");
        // check if number of tokens is correct
        if (tok.countTokens() == 9) {
            // should be 9 tokens
            tok.nextToken();

            // Name
            String probname = tok.nextToken();
            int nvars;
            try {
                nvars = Integer.parseInt(tok.nextToken());
            }
            catch (NumberFormatException nfe) {
                // A non-numeric count such as "?" becomes -1, which toVector writes back as "?".
                nvars = -1;
            }
            int ncons;
            try {
                ncons = Integer.parseInt(tok.nextToken());
            }
            catch (NumberFormatException nfe) {
                ncons = -1;
            }
            // Anything but "CSP", including "?", is read as an optimization problem.
            boolean csp = (tok.nextToken()).equals("CSP");
            // and now, the solver name:
            String solvername = tok.nextToken();
            // the error value
            double chkerr;
            try {
                chkerr = Double.parseDouble(tok.nextToken());
            }
            catch (NumberFormatException nfe) {
                // "Inf" and "-" both fail to parse and become infinity, matching the unchecked
                // default.
                chkerr = Double.POSITIVE_INFINITY;
            }
            // the status without global!
            String status = tok.nextToken();
            // the objective value
            double obj;
            try {
                obj = Double.parseDouble(tok.nextToken());
            }
            catch (NumberFormatException nfe) {
                obj = Double.POSITIVE_INFINITY;
            }
            // return solution (with best solver on)
            return new HitListEntry(probname, solvername, nvars, ncons, csp, obj, chkerr, status);
        }
        else {
            throw new ParseException("Parsing error while parsing the best solvers list entry string:" + s, 0);
        }
    }

}
