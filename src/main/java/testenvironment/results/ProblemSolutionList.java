package testenvironment.results;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;

import testenvironment.model.Config;
import testenvironment.model.Criteria;
import testenvironment.model.Library;
import testenvironment.model.Problem;

import tools.latex.LatexFile;
import tools.latex.LatexString;
import tools.latex.LatexTable;
import tools.latex.LatexTableWrongIndexException;
import tools.math.interval.real.RealInterval;

/**
 * This class holds a list of ProblemSolution objects. It is used to
 * store the results of a benchmarking run in a list.
 * 
 */
public class ProblemSolutionList {
	
// CONSTANTS
	/** A tex table line is separated from the following one using a horizontal
	    line after SEPLINES lines */
	private static final int SEPLINES=5;
	
// INSTANCE VARIABLES
	/** The library for which the solutions shall be collected. */
	private Library lib;
	
	/** The criteria specifying the solvers and problems whose solutions should be
	    considered. */
	private Criteria crit;
	
	/**
	 * Solutions are only accessed using the problem name. The ProblemSolution
	 * objects are contained in the TreeMap and identified by the problem name.
	 */
	private TreeMap<String,ProblemSolution> problemsolutions;

// INSTANCE METHODS
	/** Constructs a new list of problem solutions. */
	public ProblemSolutionList(Library lib, Criteria crit) {
		this.lib=lib;
		this.crit=crit;
		ArrayList<Problem> problist=lib.getProblemList(crit,null);
		// The TreeMap keeps problems sorted by name, so table rows and the per-solver value lists
		// follow name order.
		problemsolutions=new TreeMap<String,ProblemSolution>();
		for (Problem prob : problist) {
			// Problems with a negative variable count are left out. Results for them are later
			// rejected by addSolution.
			if (prob.getVariableNumber()>=0) {
				problemsolutions.put(prob.getProblemName(),new ProblemSolution(prob.getProblemName(),prob.getVariableNumber(),prob.getConstraintNumber(),prob.isCSP()));
			}
		}
	}

// SOLVER PERFORMANCES
	/**
	 * Returns a hash map with the benchmarking information
	 * of all solvers. The information depends on the prof_crit
	 * string, see ProblemSolution::getPerformanceTable.
     * If necessary the individual data is scaled according to
     * the scaleRange and failfac parameters.
     *
     * @param prof_crit See ProblemSolution::getPerformanceTable.
	 * @param sort Sort the results of an individual solver or not.
     * @param scaleRange {@link ProblemSolution#getPerformanceTable ProblemSolution}.
     * @param failfac {@link ProblemSolution#getPerformanceTable ProblemSolution}.
	 * @return A hash map containing the results with the solver name as the
	 *         key and an array list of performance values with length of
	 *         the number of problems as the value.
	 */
	public HashMap<String,ArrayList<Double>> getSolverPerformances(String prof_crit, boolean sort, RealInterval scaleRange, double failfac, int logbase) {
		HashMap<String,ArrayList<Double>> tab=new HashMap<String,ArrayList<Double>>();
		// A solver gets a value only for problems where it has a result. Its list lines up with
		// the problem order only if it reported on every problem.
		for (String probname : problemsolutions.keySet()) {
			ProblemSolution ps=problemsolutions.get(probname);
			// An unknown criterion becomes -1. That matches no mode, so values are not read from
			// the results.
			final HashMap<String,Double> pt=ps.getPerformanceTable(ResultConstants.getProfileCriteriaType(prof_crit),scaleRange,failfac,logbase);
			for (String solvername : pt.keySet()) {
				ArrayList<Double> v=tab.get(solvername);
				if (v==null) v=new ArrayList<Double>();
				v.add(pt.get(solvername));
				tab.put(solvername,v);
			}
		}
		if (sort) {
			// Sorting is ascending and in place. Afterwards the entries no longer correspond to
			// problems.
			for (String solvername : tab.keySet()) {
				ArrayList<Double> v=tab.get(solvername);
				Collections.sort(v);
				tab.put(solvername,v);
			}
		}
		return tab;
	}
	
// ACCESS TO THE RESULTS
	/**
	 * Returns a list of the names of all problems in this list.
	 * 
	 * @return see description.
	 */
	public ArrayList<String> getProblemNames() {
		return new ArrayList<String>(problemsolutions.keySet());
	}
	
	/**
	 * Adds another solution result to this object. The other solution's
	 * problem must be part of this object, otherwise the solution is not
	 * added.
	 * 
	 * @param sol A solution verification result object.
	 * @return true if the result could be added successfully, false if not.
	 */
	public boolean addSolution(VerifiedSolution sol) {
		final ProblemSolution psol=problemsolutions.get(sol.getProblem().getProblemName());
		if (psol!=null) {
			// The lookup uses the same problem name, so the inner name check passes and its result
			// is ignored.
			psol.addSolution(sol);
			return true;
		} else return false;
	}
	
	/**
	 * @return The result object of a specified problem.
	 */
	public ProblemSolution getProblemSolution(String pname) {
		return problemsolutions.get(pname);
	}
	
	/**
	 * Sets the best known function value for the specified problem.
	 * 
	 * @param pname The name of the problem.
	 * @param fbest the best known function value
	 * @return true, if a result for the given problem name exists, false if not.
	 */
	public boolean setFbest(String pname, double fbest) {
		final ProblemSolution res=problemsolutions.get(pname);
		if (res!=null) {
			res.setFbest(fbest);
			return true;
		} else return false;
	}
	
// PRINTING METHODS FOR LATEX	
	/**
	 * Returns a LatexFile object with this table as its contents.
	 * One column (the 1st one) always shows the name of the problem.
	 * The additional columns can be chosen by the Booleans.
	 * 
	 * @param sn Shall the number of variables be added?
	 * @param sm Shall the number of constraints be added?
	 * @param sfbest Shall the fbest be added?
	 * @param sobj Shall the result objective be added?
	 * @param sstatus Shall the solution status be added?
	 * @param stime Shall the calculation time be added?
	 * @param ssplits Shall the number of splits be added?
	 * @param schkerr Shall the check errors be added?
	 * @param testatus Shall the test status be added?
	 * @return see description.
	 */
	public LatexFile toLatexFile(boolean sn, boolean sm, boolean sfbest,
	                             boolean sobj, boolean sstatus,
	                             boolean stime, boolean ssplits,
	                             boolean schkerr, boolean testatus) {
		final LatexFile file=new LatexFile();
		file.setPageStyleDefinitions(Config.getLatexPageStyle());
		String lnam=lib.getLibName();
		// The library name must not be empty, because substring(0,1) throws on an empty string.
		lnam=lnam.substring(0,1).toUpperCase()+lnam.substring(1);
		file.add(new LatexString("{\\LARGE Benchmarking results for "+lnam.replace("_", "\\_")+"} \n"));
		if (problemsolutions.size()>0) {
			ArrayList<ProblemSolution> res=new ArrayList<ProblemSolution>(problemsolutions.values());
			// The header is taken from the first problem in name order. See getLatexTableHead for
			// why all problems must match it.
			LatexTable tab=new LatexTable(res.get(0).getLatexTableHead(sn,sm,sfbest,sobj,sstatus,stime,ssplits,schkerr,testatus));
			try {
				for (ProblemSolution pr : res) {
					tab=pr.addTableLine(tab,sn,sm,sfbest,sobj,sstatus,stime,ssplits,schkerr,testatus);
				}
				// Separators go after every SEPLINES rows but never after the last row. For
				// example, 12 problems get separators after 5 and 10.
				for (int i=SEPLINES;i<res.size()-1;i+=SEPLINES) tab.addLineSeparatorAfter(i);
				tab.setMaxLinesPerPage(65);
				tab.setFirstPageLineShift(25);
				file.add(tab);
			} catch (LatexTableWrongIndexException ex) {
				ex.printStackTrace();
				file.add(new LatexString("{\\bf Error while creating the LaTex table.}"));
			}
		} else file.add(new LatexString("{\\bf No valid results found.}"));
		// The legend is added in every case, even with no results or after an error.
		file.add(Config.getLatexTableLegend());
		return file;
	}

}
