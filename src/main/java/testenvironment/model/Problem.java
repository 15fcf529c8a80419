/*
 * Holds a problem's name, variable count, constraint count and CSP flag, taken either straight
 * from the caller or from the library's .di file. The library constructor first checks that the
 * file exists. It then loads the file through DagInfo and reads every key that the sample dag info
 * defines. Only if all of this succeeds does it copy the numbers and keep the DagInfo; otherwise
 * one of two flags records why. The numbers therefore stay -1 and the CSP flag stays false
 * whenever the dag info is not ok.
 */
package testenvironment.model;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import tools.MyUtils;

/**
 * A problem of a library, with the numbers its dag info file gives. The dag
 * info of a problem is missing when its .di file does not exist, and wrong
 * when the file cannot be read or lacks a key the sample dag info has. Unknown
 * numbers are -1.
 * @see DagInfo
 * @see Library
 */
public class Problem implements Comparable<Problem> {

    private String name;
    private Library lib;
    private int nvars = -1;
    private int ncons = -1;
    private boolean csp = false;
    private boolean dagInfoMissing = false;
    private boolean dagInfoWrong = false;
    private DagInfo dagInfo; // null unless the dag info is ok

    /**
     * Constructs a problem without library from known numbers.
     *
     * @param name The problem name
     * @param nvars The number of variables, -1 if unknown
     * @param ncons The number of constraints, -1 if unknown
     * @param csp true if the problem is a CSP
     */
    public Problem(String name, int nvars, int ncons, boolean csp) {
        // Neither dag info flag is set here, so a problem built this way reports its dag info as
        // ok even though getDagInfo returns null and getLibrary returns null.
        this.name = name;
        this.nvars = nvars;
        this.ncons = ncons;
        this.csp = csp;
    }

    /**
     * Constructs a problem of a library, reading its dag info file.
     *
     * @param lib The library
     * @param name The problem name
     */
    public Problem(Library lib, String name) {
        this.lib = lib;
        this.name = name;
        // The file is name.di directly inside the library directory, joined with
        // MyUtils.getFileSep(); for example, problem p1 of a library in /libs/a is read from
        // /libs/a/p1.di where the separator is /.
        File f = new File(lib.getLibDir() + MyUtils.getFileSep() + name + ".di");
        if (!f.exists()) {
            dagInfoMissing = true;
            // A missing file leaves the numbers at -1 and the wrong flag false; the wrong flag is
            // only set after this check, so the two flags are never both true.
            return;
        }
        try {
            DagInfo di = DagInfo.getDagInfo(lib, name);
            // The values are looked up only for the exceptions this may raise; a failing lookup
            // lands in the catch below and marks the dag info wrong.
            for (String key : DagInfo.getSample().getKeys()) {
                di.getValue(key);
            }
            // Copied only after every key was read, so a failure part-way leaves all numbers at
            // their defaults instead of a mix.
            nvars = di.getVariableNumber();
            ncons = di.getConstraintNumber();
            csp = di.isCSP();
            dagInfo = di;
        } catch (ParseException | NumberFormatException | IOException ex) {
            dagInfoWrong = true;
        }
    }

    /**
     * Gets the problem name.
     *
     * @return The problem name
     */
    public String getProblemName() {
        return name;
    }

    /**
     * Gets the library of the problem.
     *
     * @return The library, or null for a problem without library
     */
    public Library getLibrary() {
        return lib;
    }

    /**
     * Gets the number of variables.
     *
     * @return The number of variables, -1 if unknown
     */
    public int getVariableNumber() {
        return nvars;
    }

    /**
     * Gets the number of constraints.
     *
     * @return The number of constraints, -1 if unknown
     */
    public int getConstraintNumber() {
        return ncons;
    }

    /**
     * Returns true if the problem is a CSP (its objective is 0 in the dag info).
     *
     * @return true if the problem is a CSP
     */
    public boolean isCSP() {
        return csp;
    }

    /**
     * Returns true if the dag info of the problem is neither missing nor wrong.
     *
     * @return true if the dag info is ok
     */
    public boolean isDagInfoOk() {
        return !dagInfoMissing && !dagInfoWrong;
    }

    /**
     * Returns true if the dag info file of the problem does not exist.
     *
     * @return true if the dag info is missing
     */
    public boolean isDagInfoMissing() {
        return dagInfoMissing;
    }

    /**
     * Returns true if the dag info file of the problem cannot be read or lacks
     * a key of the sample dag info.
     *
     * @return true if the dag info is wrong
     */
    public boolean isDagInfoWrong() {
        return dagInfoWrong;
    }

    /**
     * Gets the dag info of a library problem.
     *
     * @return The dag info, or null when it is missing or wrong
     */
    DagInfo getDagInfo() {
        return dagInfo;
    }

    /**
     * Compares the problems by name.
     *
     * @param p The other problem
     * @return The lexicographical comparison of the names
     */
    @Override
    public int compareTo(Problem p) {
        // Only names are compared, so same-named problems of different libraries compare as equal.
        return name.compareTo(p.name);
    }
}
