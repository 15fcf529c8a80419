package testenvironment.results;

import tools.math.MathTools;

/**
 * Some constants used for the result verification.
 * 
 */

public final class ResultConstants {
	
// CONSTANTS

// (1) Constants describing the solution status
	/** Global optimum */
	public static final String SSTATUS_GLOBAL="G";
	/** Local optimum */
	public static final String SSTATUS_LOCAL="L";
	/** Unresolved */
	public static final String SSTATUS_UNRESOLVED="U";
	/** Infeasible */
	public static final String SSTATUS_INFEASIBLE="I";
	/** Local optimum (timeout) */
	public static final String SSTATUS_TIMEOUT_LOCAL="TL";
	/** Unresolved (timeout) */
	public static final String SSTATUS_TIMEOUT_UNRESOLVED="TU";
	/** Not accepted */
	public static final String SSTATUS_NOTACCEPTED="X";
	/** Accepted */
	public static final String SSTATUS_ACCEPTED="A";
	/** The order of displaying solution status in the summary */
	public static final String[] SSTATUS_ORDER={SSTATUS_GLOBAL,SSTATUS_LOCAL,
	                                            SSTATUS_INFEASIBLE,SSTATUS_TIMEOUT_LOCAL,
	                                            SSTATUS_TIMEOUT_UNRESOLVED,SSTATUS_UNRESOLVED};

// (2) Constants describing the test status if not specified a reason
	/** The computed values fulfills the optimality hypotheses. */
	public static final String TESTATUS_CORRECT="C";
	/** The computed point was wrongly assumed to be feasible. */
	public static final String TESTATUS_WRONG_FEAS="F?";	

// (3) Constants describing the test status of a local/global point.
	/** Easy to locate. */
	public static final String TESTATUS_EASY="E";
	/** Hard to locate. */
	public static final String TESTATUS_HARD="H";
	/** The global optimum was found. */
	public static final String TESTATUS_GLOBAL_FOUND="G+";
	/** The global optimum was not found. */
	public static final String TESTATUS_GLOBAL_NOTFOUND="G-";
	/** A feasible point was found. */
	public static final String TESTATUS_FEAS_FOUND="F+";
	/** A feasible point was not found. */
	public static final String TESTATUS_FEAS_NOTFOUND="F-";
	/** The best known solution found. */
	public static final String TESTATUS_BEST="B";
	/** Correctly found the global optimum. */
	public static final String TESTATUS_GLOBAL_CORRECT="G!";
	/** Wrongly claimed the global optimum. */
	public static final String TESTATUS_GLOBAL_WRONG="G?";
	/** Correctly found an infeasibility certificate. */
	public static final String TESTATUS_INFEAS_CORRECT="I!";
	/** A wrong infeasibility certificate was issued. */
	public static final String TESTATUS_INFEAS_WRONG="I?";
	/** A local point was missed. */
	public static final String TESTATUS_LOCAL_WRONG="L?";

// FILE AND DIRECTORY NAMES
	/** Solvers table name used for file names. */
	public static final String SOLVERSTABNAME="solvers";
	
	/** Problems table name used for file names. */
	public static final String PROBTABNAME="problems";

	/** Solver summary table name used for file names. */
	public static final String SOLVERSUMMARYTABNAME="summary";
	
	/** Solver profile summary table name used for file names. */
	public static final String SUMMARYPROFILENAME="profile";
	
	/** Best solvers list generation name used for file names. */
	public static final String BESTSOLVERSLISTNAME="BestSolvers";
	
	/** Best solvers list generation extension used for file names. */
	public static final String BESTSOLVERSLISTEXT="lst";
	
	/** Main precision parameter concerning certain function values. */
	public static final int NUMBERPREC=3;
	
	/** The file in which the CPU speed is stored. */
	public static final String CPUSPEEDINFOFILE="Acpu";
	
	/** The directory in which the best solvers list is stored. */
	public static final String BESTSOLVERSLISTDIR="bestsolvers";
	
	/** The directory in which the summaries are stored. */
	public static final String SUMMARYDIR="summary";
	
// ADDITIONAL OUTPUT CONSTANTS
	/** Performance profile criterion: The best found objective value. */
	public static final int PROFILEMODE_OBJ=0;
	
	/** Performance profile criterion: The time needed until the best objective
	    function value has been found. */
	public static final int PROFILEMODE_TIME=1;
	
	/** The Strings describing the modes of the performance profile. */
	public static final String[] PROFILEMODES =
		{"objective","time"};
		
// STATIC TOOLS
	/**
	 * Creates a solution status string from a status code.
	 * 
	 * @param code The status code.
	 * @return The solution status string or "?(code)" if
	 *         the code is not known, i.e., incorrect.
	 */
	public static String getStatus(int code) {
		// Codes: 0 G, 1 L, 2 U, 3 X, -1 TL, -2 TU, -3 I. This mapping must stay the inverse of
		// getStatusCode. SSTATUS_ACCEPTED has no code and is never returned here.
		switch (code) {
		case 0:
			return SSTATUS_GLOBAL;
		case 1:
			return SSTATUS_LOCAL;
		case 2:
			return SSTATUS_UNRESOLVED;
		case -3:
			return SSTATUS_INFEASIBLE;
		case -1:
			return SSTATUS_TIMEOUT_LOCAL;
		case -2:
			return SSTATUS_TIMEOUT_UNRESOLVED;
		case 3:
			return SSTATUS_NOTACCEPTED;
		default:
			// An unknown code is echoed in the result, for example 7 gives "?(7)".
			return "?("+code+")";
		}
	}

	/**
	 * Creates a solution status code from a status
	 * string.
	 * 
	 * @param status The status string, if not known -99 will be returned.
	 * @return The corresponding code.
	 */
	public static int getStatusCode(String status) {
		// The status must be non-null, since equals is called on it. "A" and any other unknown
		// string give -99.
		if (status.equals(SSTATUS_GLOBAL)) return 0;
		if (status.equals(SSTATUS_LOCAL)) return 1;
		if (status.equals(SSTATUS_UNRESOLVED)) return 2;
		if (status.equals(SSTATUS_NOTACCEPTED)) return 3;
		if (status.equals(SSTATUS_TIMEOUT_LOCAL)) return -1;
		if (status.equals(SSTATUS_TIMEOUT_UNRESOLVED)) return -2;
		if (status.equals(SSTATUS_INFEASIBLE)) return -3;
		return -99;
	}

	/**
	 * Returns a result value in scientific format with 3 digits
	 * precision.
	 * 
	 * @param d the double value to be transformed
	 * @return see description.
	 */
	public static String sciFormat(double d) {
		// NUMBERPREC (3) sets the precision for both sciFormat and format.
		return MathTools.sciFormat(d,NUMBERPREC);
	}
	
	/**
	 * Returns a result value in normal format with 3 digits
	 * precision.
	 * 
	 * @param d the double value to be transformed
	 * @return see description.
	 */
	public static String format(double d) {
		return MathTools.format(d,NUMBERPREC);
	}

	/**
	 * Converts the criteria name for the performance profile
	 * into the correct value:
	 * objective = ResultConstants.PROFILEMODE_OBJ,
	 * time = ResultConstants.PROFILEMODE_TIME.
	 * The criteria name is ignored in the capitalization.
	 * If the name is not correct, a -1 is returned.
	 * @return see description.
	 */
	public static int getProfileCriteriaType(String criteriaName) {
		// A null name throws here.
		criteriaName=criteriaName.toLowerCase();
		// The returned index is used as the mode, so the PROFILEMODES order must match
		// PROFILEMODE_OBJ (0) and PROFILEMODE_TIME (1).
		for (int i=0;i<PROFILEMODES.length;i++) {
			if (PROFILEMODES[i].equals(criteriaName)) {
				return i;
			}
		}
		// -1 matches no mode case in getPerformanceTable.
		return -1;
	}

}
