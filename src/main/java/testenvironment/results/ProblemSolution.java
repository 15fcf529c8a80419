package testenvironment.results;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import tools.latex.LatexTable;
import tools.latex.LatexTableHead;
import tools.latex.LatexTableHeadEntry;
import tools.latex.LatexTableWrongIndexException;
import tools.math.interval.real.RealInterval;

/**
 * This class holds the results of all the solvers on one problem.
 * 
 */
public class ProblemSolution {
	
// INSTANCE VARIABLES	
	private String probname;
	private int nvars;
	private int nconstr;
	private boolean csp;
	private double fbest;
	private ArrayList<VerifiedSolution> solutions;
	/**
	 * Sorted set of every solver that reported on this problem, whether or not its check passed.
	 * The performance table iterates it, so failing solvers still get an entry.
	 */
	private TreeSet<String> solvers;
	/**
	 * Holds only results whose check passed, keyed by solver. A later passing result from the same
	 * solver replaces the earlier one.
	 */
	private HashMap<String,VerifiedSolution> correctSolutionTable;
	
// INSTANCE METHODS
	/**
	 * Constructs a new Problem result. At the beginning, no results are
	 * given.
	 * 
	 * @param probname The name of the problem.
	 * @param nvars The number of variables in the model.
	 * @param nconstr The number of constraints in the model.
	 * @param csp If the problem is a constraint satisfaction problem (csp).
	 */
	public ProblemSolution(String probname, int nvars, int nconstr, boolean csp) {
		this.probname=probname;
		this.nvars=nvars;
		this.nconstr=nconstr;
		this.csp=csp;
		// Positive infinity means no best known value has been set; addTableLine prints "-" for
		// it.
		fbest=+Double.POSITIVE_INFINITY;
		solutions=new ArrayList<VerifiedSolution>();
		solvers=new TreeSet<String>();
		correctSolutionTable =new HashMap<String,VerifiedSolution>();				
	}

// PROPERTIES	
	/**
	 * Sets the best known value for this problem.
	 */
	public void setFbest(double fbest) {
		this.fbest=fbest;
	}

// PERFORMANCE TABLE
	/**
	 * Returns a hash map with the benchmarking information
	 * of all solver used on this problem. The information is what is
	 * specified in the criteria string:
	 * - "objective": The objective function value found
	 * - "time": The solution speed.
	 * Solvers without a correct solution get the fail value, which is the
	 * largest value plus its size times failfac-1. If scaleRange is specified, the values of
	 * the correct solutions are linearly scaled into this interval and the
	 * fail value is the upper bound of the interval times failfac.
	 *  
	 * @param modeStr The String containing the criteria on which the 
	 *                solvers are compared, "objective", or "time".
     * @param scaleRange if not null, the target scaling interval
     * @param failfac the fail factor used for scaling
	 * @param logbase A base >=2 can be specified so all the results will be
	 *                given to the logarithm of the actual results.
	 * @return A hash map containing the results with the solver name as the
	 *         key and the result as the value.
	 */
	public HashMap<String,Double> getPerformanceTable(String modeStr, RealInterval scaleRange, double failfac, int logbase) {
		return getPerformanceTable(ResultConstants.getProfileCriteriaType(modeStr),scaleRange,failfac,logbase);
	}
	
	/**
	 * See getPerformanceTable(String,RealInterval,double,int).
	 */
	public HashMap<String,Double> getPerformanceTable(int mode, RealInterval scaleRange, double failfac, int logbase) {
		final HashMap<String,Double> spt=new HashMap<String,Double>();
		double maxValue=Double.NEGATIVE_INFINITY;
		double minValue=Double.POSITIVE_INFINITY;
		// Finds the range of finite values among correct solutions. An unknown mode leaves m
		// infinite, so it is skipped.
		for (String solvername : correctSolutionTable.keySet()) {
			double m=Double.POSITIVE_INFINITY;
			switch (mode) {
			case ResultConstants.PROFILEMODE_OBJ:
				m=correctSolutionTable.get(solvername).getObjective();
				break;
			case ResultConstants.PROFILEMODE_TIME:
				m=correctSolutionTable.get(solvername).getSolutionSpeed();
				break;
			}
			if ((m!=Double.POSITIVE_INFINITY)&&(m>maxValue)) maxValue=m;
			if ((m!=Double.NEGATIVE_INFINITY)&&(m<minValue)) minValue=m;
		}
		// With no finite value at all, the range falls back to [0,1].
		if ((minValue==Double.POSITIVE_INFINITY)||(maxValue==Double.NEGATIVE_INFINITY)) {
			minValue=0;
			maxValue=1;
		} else if (maxValue==minValue) {
			// Widens a zero-width range so wid stays positive. For example, 5 gives max(6, 5.005)
			// = 6, 2000 gives max(2001, 2002) = 2002, and -5 gives -4.
			maxValue=Math.max(maxValue+1,maxValue*1.001); // to avoid division by 0
		}
		double wid=maxValue-minValue;
        double correct,fail;
        // Without scaleRange the raw range is used. The fail value lies failfac-1 times the size of
        // the largest value above it: with max 10 and failfac 2 a failing solver gets 20, with max
        // -4 it gets 0.
        if (scaleRange!=null) {
            correct=scaleRange.getLower();
            fail=scaleRange.getUpper()*failfac;
        } else {
            correct=minValue;
            fail=maxValue+Math.abs(maxValue)*(failfac-1);
        }
		for (String solvername : solvers) {
			double m=-1;
			// If no solver passed, every solver gets the correct value, so none is ranked below
			// another.
			if (correctSolutionTable.isEmpty()) m=correct;
			else if (correctSolutionTable.containsKey(solvername)) {
				VerifiedSolution v=correctSolutionTable.get(solvername);
				switch (mode) {
				case ResultConstants.PROFILEMODE_OBJ:
					// In objective mode, CSP results and global results count as the best value
					// found.
					if ((!v.getProblem().isCSP())&&(!v.isGlobal())) m=v.getObjective();
					else m=minValue;
					break;
				case ResultConstants.PROFILEMODE_TIME:
					m=v.getSolutionSpeed();
					break;
				}
				// Infinite values are clamped to the range ends so scaling stays finite.
				if (m==Double.POSITIVE_INFINITY) m=maxValue;
				else if (m==Double.NEGATIVE_INFINITY) m=minValue;
                // Scaling clamps to [0,1] and then maps into scaleRange. For example, with min 2,
                // max 10 and m = 6 the fraction is 0.5, which becomes 2 in the range [1,3]. The
                // fail value is never scaled here.
                if (scaleRange!=null) {
                    m-=minValue;
                    if (m<0) m=0;
                    m/=wid;
                    if (m>1) m=1;
                    m=m*scaleRange.getWidth()+scaleRange.getLower();
                }
			} else m=fail;
			// Non-positive values become 0.0001 before the log is taken. In base 10 that gives -4.
			// This applies to the correct and fail values too.
			if (logbase>1) {
				if (m<=0) m=0.0001;
				m=Math.log(m)/Math.log(logbase);
			}
			spt.put(solvername,m);
		}
		return spt;
	}
	
// ADD SOLUTIONS 
	/**
	 * Adds another solution result to this object. 
     * A correct solution is automatically stored in the correct solution
     * hash table.
	 * 
	 * @param res A solution verification result object.
	 * @return true if the result could be added successfully, false if not.
	 */
	public boolean addSolution(VerifiedSolution res) {
		// A result for another problem is rejected and nothing is stored. Accepted results keep
		// their arrival order, which sets the solver column order in the table.
		if (res.getProblem().getProblemName().equals(probname)) {
			final String sname=res.getSolverName();
			solutions.add(res);
			solvers.add(sname);
			if (res.solutionCheckPassed()) {
				correctSolutionTable.put(sname,res);
			}
			return true;
		} else {
			return false;
		}
	}

// ACCESS TO THE RESULTS
	/**
	 * Returns a list of the names of all correct solvers.
	 * 
	 * @return see description.
	 */
	public ArrayList<String> getSolverNames() {
		// Only solvers with a passing check are listed.
		return new ArrayList<String>(correctSolutionTable.keySet());
	}
	
// PRINTING METHODS FOR LATEX
	/**
	 * Adds a table line of this problem result to a given table.
	 * 
	 * @param tab The table onto which the line will be added. 
	 * @param sn Shall the number of variables be added?
	 * @param sm Shall the number of constraints be added?
	 * @param sfbest Shall the fbest be added?
	 * @param sobj Shall the result objective be added?
	 * @param sstatus Shall the solution status be added?
	 * @param stime Shall the calculation time be added?
	 * @param ssplits Shall the number of splits be added?
	 * @param schkerr Shall the check errors be added?
	 * @param testatus Shall the test status be added?
	 * @return The table with the line added.
	 * @throws LatexTableWrongIndexException if it turns out that the size
	 *                                       of the table lines is wrong.
	 */
	protected LatexTable addTableLine(LatexTable tab, boolean sn, boolean sm,
	                                  boolean sfbest, boolean sobj, boolean sstatus,
	                                  boolean stime, boolean ssplits,
	                                  boolean schkerr, boolean testatus)
	                                 throws LatexTableWrongIndexException {
		// Cells must follow the same order as getLatexTableHead: name, n, m, fbest, then one group
		// per solution in list order.
		ArrayList<String> v=new ArrayList<String>();
		v.add(probname.replace("_", "\\_"));
		if (sn) v.add(""+nvars);
		if (sm) v.add(""+nconstr);
		if (sfbest) {
            if (csp) v.add("CSP");
            else {
                if (fbest==Double.POSITIVE_INFINITY) v.add("-");
                else v.add(""+ResultConstants.sciFormat(fbest));
            }
        }
		for (VerifiedSolution res : solutions) {
			v.addAll(res.toTableLine(sobj,sstatus,stime,ssplits,schkerr,testatus));
		}
		// Checked before any cell is written, so a mismatched line leaves the table unchanged.
		if (v.size()!=tab.getCols())
			throw new LatexTableWrongIndexException("Failed to add the result line of the problem "+probname+", head dimension:"+tab.getCols()+", line length:"+v.size()+"!");
		// The current row count is the index of a new row appended at the end.
		int row=tab.getRows();
		for (int i=0;i<v.size();i++) {
            try {
                tab.setEntry(row,i,v.get(i));
            } catch (LatexTableWrongIndexException ex) { }
        }
		return tab;
	}

	/**
	 * Returns a latex table header for a table of this problem, with the
	 * columns as specified in ProblemSolutionList.toLatexFile.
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
	protected LatexTableHead getLatexTableHead(boolean sn, boolean sm, boolean sfbest,
	                                           boolean sobj, boolean sstatus,
	                                           boolean stime, boolean ssplits,
	                                           boolean schkerr, boolean testatus) {
		final LatexTableHead head=new LatexTableHead();
		LatexTableHeadEntry nameE=new LatexTableHeadEntry("name","c","|");
		head.addSubElement(nameE);
		if (sn) {
			LatexTableHeadEntry nE=new LatexTableHeadEntry("n","c","|");
			head.addSubElement(nE);
		}
		if (sm) {
			LatexTableHeadEntry mE=new LatexTableHeadEntry("m","c","||");
			head.addSubElement(mE);
		}
		if (sfbest) {
			LatexTableHeadEntry fbestE=new LatexTableHeadEntry("fbest","c","||");
			head.addSubElement(fbestE);
		}
		// ProblemSolutionList uses the first problem's head for every problem. All problems
		// therefore need the same number and order of solutions, or addTableLine throws.
		for (VerifiedSolution res : solutions) {
			head.addSubElement(res.getLatexTableHeadEntry(sobj,sstatus,stime,ssplits,schkerr,testatus));
		}
		return head;
	}
	
}
