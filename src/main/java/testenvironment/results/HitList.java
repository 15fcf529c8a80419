package testenvironment.results;

import java.io.IOException;
import java.text.ParseException;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import tools.MyUtils;

/**
 * Represents a file on the best solvers. Such lists have the following structure:
 * 
 * <pre>
 * Best solvers for the library NAME:
 * Count:	Problem:	NVars:	NCons:		Type Best:	Error:	Solver: Status:	Objective:
 * 1 	Problem-1 	10	45	CSP	minisat	0 	Good: 3
 * 2 	 ...	...	3	...	...	 ...	...
 * ...	...	...	...	...	...	...	...
 * n 	Problem-n 	655	323	CSP	minisat	0 	Optimal: 122234
 * </pre>
 * 
 */
public class HitList {

    // /////////////////////////////////////////////////////////////////////////
    // CONSTANTS//
    // /////////////////////////////////////////////////////////////////////////

    /**
     * The local tabulator string.
     */
    private final static String TAB = "\t";

    // /////////////////////////////////////////////////////////////////////////
    // MEMBERS//
    // /////////////////////////////////////////////////////////////////////////

    /**
     * The library name;
     */
    private String libname;

    /**
     * The entries of this hit list.
     */
    private TreeMap<String,HitListEntry> entries;

    // /////////////////////////////////////////////////////////////////////////
    // Constructors/Initializers //
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Creates an empty list.
     * 
     * @param libname
     *            the library name.
     */
    protected HitList(final String libname) {
        // The TreeMap keeps entries sorted by problem name, and toString numbers them in that
        // order.
        this.libname = libname;
        this.entries = new TreeMap<String,HitListEntry>();
    }

    // /////////////////////////////////////////////////////////////////////////
    // Getters/Setters
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Returns the hlentry for the given problem or null if there is none.
     * 
     * @param probname
     *            the problem name.
     * @return the hle for the given problem.
     */
    public HitListEntry getEntry(final String probname) {
        return this.entries.get(probname);
    }

    /**
     * Adds the entry to the entries of this list.
     * 
     * @param hle
     *            the entry to be added.
     */
    protected void addEntry(final HitListEntry hle) {
        // There is one entry per problem name. A later entry for the same problem replaces the
        // earlier one.
        this.entries.put(hle.getProblem().getProblemName(), hle);
    }

    // /////////////////////////////////////////////////////////////////////////
    // Methods //
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Loads the corresponding hit list.
     * 
     * @param fname
     *            the file name where the list is saved.
     * @return the loaded hit list.
     * @throws IOException
     *             if the file cannot be read.
     * @throws ParseException
     *             if it is not a proper hit list file.
     */
    public static HitList load(final String fname) throws IOException, ParseException {
        // The library name is the text between the last underscore and the last dot, so
        // "BestSolvers_lib1.lst" yields "lib1". A name without a dot throws
        // StringIndexOutOfBoundsException.
        String libname = fname.substring(fname.lastIndexOf("_") + 1, fname.lastIndexOf("."));
        HitList hl = new HitList(libname);
        String[] con = MyUtils.readFile(fname);
        // Starts at 1 to skip the title line. Blank lines are skipped, and any other line that
        // does not parse aborts the whole load with ParseException.
        for (int i = 1; i < con.length; i++) {
            String s = con[i];
            if (s.length() > 0) {
                HitListEntry hle = HitListEntry.parse(s);
                hl.entries.put(hle.getProblem().getProblemName(), hle);
            }
        }
        return hl;
    }

    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("Best solvers for the library " + this.libname + ":\n");
        // begin entries
        if (this.entries.size() > 0) {
            Vector<Vector<String>> vec = new Vector<Vector<String>>();
            // The first pass takes the widest cell per column. The column count comes from the
            // first entry, and toVector always gives nine cells.
            int en = this.entries.values().size();
            int el = (this.entries.values().iterator().next()).toVector(1).size();
            int[] csizes = new int[el];
            Iterator<HitListEntry> it = this.entries.values().iterator();
            for (int i = 0; i < en; i++) {
                Vector<String> v = (it.next()).toVector(i + 1);
                for (int j = 0; j < v.size(); j++) {
                    String e = v.get(j);
                    csizes[j] = Math.max(csizes[j], e.length());
                }
                vec.add(v);
            }
            for (int i = 0; i < vec.size(); i++) {
                Vector<String> v = vec.get(i);
                for (int j = 0; j < v.size(); j++) {
                    String e = v.get(j);
                    // Pads each cell with spaces to its column width before the tab.
                    char[] spac = new char[csizes[j] - e.length()];
                    for (int k = 0; k < spac.length; k++) {
                        spac[k] = ' ';
                    }
                    s.append(e + (new String(spac)) + TAB);
                }
                // Removes the tab after the last cell of the row.
                s = s.delete(s.length() - TAB.length(), s.length());
                // No newline is written after the last row.
                if (i < vec.size() - 1) {
                    s.append("\n");
                }
            }
        }
        // end entries
        return s.toString();

    }

}
