/*
 * Loads one solver's result for one problem from files in a result directory and turns it into a
 * comparable record. getSolution reads an optional CPU speed file, then parses the problem's tab
 * file through InputFile, falling back to its res file. check reads a chk file and wraps this
 * record in a CheckedSolution. toTableLine and getLatexTableHeadEntry build LaTeX cells and
 * headers from the same four flags, and unknown values are kept as -1 or positive infinity and
 * shown as placeholders.
 */
package testenvironment.results;

import static java.lang.Double.POSITIVE_INFINITY;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import testenvironment.model.Config;
import testenvironment.model.Problem;

import tools.MyUtils;
import tools.latex.LatexTableHeadEntry;

/**
 * A solution record for one solver, one problem and one result directory.
 * 
 */
public class Solution implements Comparable<Solution>
{

    /** A solution directory for the particular solution */
    protected String resdir;

    /** A solver name */
    protected String solvername;

    /** A solution status - U - unknown, L-local, G-global, X - no solve */
    protected String solstatus;

    /** A pointer to the input problem structure */
    protected Problem prob;

    /**
     * CPU speed in megahertz, or -1 when the speed file was missing or unreadable;
     * getSolutionSpeed checks for this -1 before scaling.
     */
    protected double cpuspeed;

    /** Objective Function value */
    protected double obj;

    /** Run Time */
    protected double time;

    /** The number of splits */
    protected int splits;

    public Solution()
    {
        // Gives a record with a null problem, so methods that read the problem name, such as
        // check, cannot be used on it.
        this(null, "");
    }

    public Solution(Problem prob, String solvername)
    {
        // Marks every measured value as unknown: no CPU speed, infinite objective and time, no
        // splits, and a not-accepted status.
        this(prob, solvername, "", -1, POSITIVE_INFINITY, ResultConstants.SSTATUS_NOTACCEPTED, POSITIVE_INFINITY, -1);
    }

    public Solution(Problem prob, String solvername, String resdir, double cpuspeed, double obj, String status, double time,
            int splits)
    {
        this.prob = prob;
        this.solvername = solvername;
        this.resdir = resdir;
        this.cpuspeed = cpuspeed;
        this.obj = obj;
        solstatus = status;
        this.time = time;
        this.splits = splits;
    }

    public Solution(Solution s)
    {
        this(s.prob, s.solvername, s.resdir, s.cpuspeed, s.obj, s.solstatus, s.time, s.splits);
    }

    /** Return a problem corresponding to "this" solution */
    public Problem getProblem()
    {
        return prob;
    }

    /** Return the solver name */
    public String getSolverName()
    {
        return solvername;
    }

    /** Returns the solver result dir name */
    public String getSolverResultDir()
    {
        return resdir;
    }

    /** Returns the CPU speed (in megahertz) */
    public double getCpuSpeed()
    {
        return cpuspeed;
    }

    /** An objective function value... */
    public double getObjective()
    {
        return obj;
    }

    /** solution status - U - unknown, L-local, G-global, X - no solve */
    public String getSolutionStatus()
    {
        return solstatus;
    }

    /** A timer from the problem solution-in seconds */
    public double getTime()
    {
        return time;
    }

    /** A number of splits */
    public int getSplits()
    {
        return splits;
    }

    /**
     * Returns a solution speed - it is time multiplied by the CPU speed.
     * 
     * @return CPU time of the solution normalized to 1000Mhz. In case when
     *         time cannot be determined, returns POSITIVE_INFINITY. If CPU
     *         speed is not known, returns -1.
     */
    public double getSolutionSpeed()
    {
        // Unknown CPU speed wins over unknown time, so cpuspeed -1 with infinite time returns -1.
        if (cpuspeed == -1)
            return -1;

        // Normalizes to a 1000 MHz machine, e.g. 2 seconds at 2500 MHz gives 2 * 2.5 = 5.0.
        if (time != POSITIVE_INFINITY)
            return time * (cpuspeed / 1000);

        return time;
    }

    /** Reads the problem's tab file, or its res file if that fails, from the respective directory */
    public static Solution getSolution(Problem prob, String solvername, String solverresdir, String resdir) throws IOException,
            ParseException
    {
        String fullresdir = "";
        // An empty resdir means the result files sit directly in solverresdir.
        if (resdir.length() > 0)
            fullresdir = solverresdir + MyUtils.getFileSep() + resdir + MyUtils.getFileSep();
        else
            fullresdir = solverresdir + MyUtils.getFileSep();

        /* Get the CPU speed */
        double cpuspeed = -1;
        // Only the second whitespace-separated token of the first line is used as the speed; a
        // missing file, a short line or a non-number leave cpuspeed at -1 without an error.
        String cpufile = fullresdir + ResultConstants.CPUSPEEDINFOFILE;
        try
        {
            String[] cpus = MyUtils.readFile(cpufile);
            if (cpus.length > 0)
            {
                StringTokenizer tok2 = new StringTokenizer(cpus[0], " \t");
                if (tok2.countTokens() > 1)
                {
                    tok2.nextToken();
                    try
                    {
                        cpuspeed = Double.parseDouble(tok2.nextToken());
                    }
                    catch (NumberFormatException fne)
                    {
                    }
                }
            }
        }
        catch (IOException ex)
        {
        }

        // The tab and res file names share this base and differ only in the extension.
        String fname = fullresdir + prob.getProblemName() + ".";

        /* First, look if there is the table file, and if yes, parse it */
        try
        {
            InputFile tf = new InputFile(fname + "tab");
            // The stored resdir is the relative one passed in, which check later joins with a
            // solver result dir again.
            return new Solution(prob, solvername, resdir, cpuspeed, tf.obj, tf.status, tf.time, tf.splits);
        }/* and on Exception - pass throw */
        catch (IOException ex)
        {
        }
        catch (ParseException ex)
        {
        }

        // Reached only when the tab file is missing or malformed; errors from the res file are not
        // caught and go to the caller.
        InputFile tf = new InputFile(fname + "res");
        return new Solution(prob, solvername, resdir, cpuspeed, tf.obj, tf.status, tf.time, tf.splits);
    }

    protected ArrayList<String> toTableLine(boolean sobj, boolean sstatus, boolean stime, boolean ssplits)
    {
        ArrayList<String> v = new ArrayList<String>();
        // Unknown objective prints as the LaTeX infinity symbol.
        if (sobj)
            v.add(obj != POSITIVE_INFINITY ? "" + ResultConstants.sciFormat(obj) : "$\\infty$");

        if (sstatus)
            v.add(solstatus);
        // Time and splits print as "-" when the solution was not accepted or the value was never
        // set, even if a number is stored.
        if (stime)
            v.add(!solstatus.equals(ResultConstants.SSTATUS_NOTACCEPTED) && time != POSITIVE_INFINITY ? "" + ResultConstants.format(time) : "-");
        if (ssplits)
            v.add(!solstatus.equals(ResultConstants.SSTATUS_NOTACCEPTED) && splits != -1 ? "" + splits : "-");

        return v;
    }

    /** return head entry */
    protected LatexTableHeadEntry getLatexTableHeadEntry(boolean sobj, boolean sstatus, boolean stime, boolean ssplits)
    {
        // Underscores are escaped so LaTeX does not read them as subscripts; sub-columns are added
        // in the same order as the cells from toTableLine, so the two must be called with the same
        // flags.
        LatexTableHeadEntry nameE = new LatexTableHeadEntry(solvername.replace("_", "\\_"), "c", "|");
        if (sobj)
        {
            LatexTableHeadEntry objE = new LatexTableHeadEntry("obj", "c", "|");
            nameE.addSubElement(objE);
        }
        if (sstatus)
        {
            LatexTableHeadEntry statusE = new LatexTableHeadEntry("st", "l", "|");
            nameE.addSubElement(statusE);
        }
        if (stime)
        {
            LatexTableHeadEntry timeE = new LatexTableHeadEntry("time", "r", "|");
            nameE.addSubElement(timeE);
        }
        if (ssplits)
        {
            LatexTableHeadEntry splitsE = new LatexTableHeadEntry("splits", "r", "|");
            nameE.addSubElement(splitsE);
        }
        return nameE;
    }

    /**
     * Returns a CheckedSolution object built from "this" plus extra information from
     * the chk file.
     */
    public CheckedSolution check(String solverResDir) throws IOException, ParseException
    {
        // The chk file lies under the given solver dir plus this record's resdir, named after the
        // problem.
        String chkfname = solverResDir + MyUtils.getFileSep() + resdir + MyUtils.getFileSep() + prob.getProblemName() + ".chk";
        String[] chkin = MyUtils.readFile(chkfname);
        if (chkin.length > 0)
        {
            /* Work around the line break possibilities in the file */
            String chks = "";
            for (String s : chkin)
            {
                chks += s;
            }

            // Drops any directory part before the problem name, whether written with forward or
            // back slashes.
            int ind = Math.max(chks.lastIndexOf('/'), chks.lastIndexOf('\\'));
            chks = chks.substring(ind + 1);
            StringTokenizer tok = new StringTokenizer(chks, " \t");
            // Expects exactly six tokens: problem name, an unused number, objective upper bound,
            // violation, maximum violation and the most violated constraint name.
            if (tok.countTokens() == 6)
            {
                tok.nextToken(); // skip problem name
                // On a parse failure pos equals the index of the bad token, counting the problem
                // name as 0, and becomes the exception's error offset.
                int pos = 1; // position in parsing numbers
                try
                {
                    Config.parseDouble(tok.nextToken());
                    pos++;
                    double obj_upper = Config.parseDouble(tok.nextToken());
                    pos++;
                    double violation = Config.parseDouble(tok.nextToken());
                    pos++;
                    double maxviolation = Config.parseDouble(tok.nextToken());
                    pos++;
                    String maxviolatedconstr = tok.nextToken();
                    pos++;
                    return new CheckedSolution(this, obj_upper, violation, maxviolation, maxviolatedconstr);
                }
                catch (NumberFormatException nfe)
                {
                    throw new ParseException("Malformed chk file:" + chkfname + ", pos:" + pos + ", error:" + nfe.getMessage(), pos);
                }
            }
            // Only reached when the count is not six, since that branch returns or throws, so the
            // count shown is the full token count.
            throw new ParseException("Illegal number of data (" + tok.countTokens() + ") in:" + chkfname, 0);
        }
        throw new ParseException("Empty check file:" + chkfname, 0);
    }

    /** Comparison for solutions */
    @Override
    public int compareTo(Solution s)
    {
        // A null argument ranks below any solution.
        if (s == null)
            return 1;

        /*
         * For CheckedSolution-s, compare problems, because the obj is upper bound
         */
        if (s instanceof CheckedSolution)
        {
            // A CheckedSolution's objective is an upper bound, so only problems are compared, with
            // the argument's problem on the left.
            return s.getProblem().compareTo(prob);
        }

        // A lower objective ranks higher, so an ascending sort lists larger objectives first; e.g.
        // obj 3 against 5 returns 1.
        if (obj < s.getObjective())
            return 1;

        if (obj > s.getObjective())
            return -1;

        // Equal objectives fall back to the problems, compared with the argument's problem first.
        return s.getProblem().compareTo(prob);
    }

    /** Equality for solutions */
    @Override
    public boolean equals(Object o)
    {
        // Equal means compareTo gives 0, so two solutions with the same objective for the same
        // problem are equal even from different solvers.
        if (o instanceof Solution)
            return compareTo((Solution) o) == 0;

        // Lets a solution match the Problem object it belongs to.
        if (o instanceof Problem)
            return prob.equals(o);

        return false;
    }

    /** An input file structure */
    private static class InputFile
    {

        /* Input fields */
        private double time;

        /**
         * Defaults to positive infinity until a file supplies a value.
         */
        private double obj;

        private String fname;

        private String status;

        private int splits;

        /** Reads either tab or res file. */
        public InputFile(String fname) throws IOException, ParseException
        {
            // The defaults stand for values the file does not give: unresolved status, infinite
            // time and objective, and -1 splits.
            this.fname = fname;
            obj = POSITIVE_INFINITY;
            status = ResultConstants.SSTATUS_UNRESOLVED;
            time = POSITIVE_INFINITY;
            splits = -1;

            // The extension after the last dot picks the parser; anything other than "res" is read
            // as a tab file.
            if (fname.substring(fname.lastIndexOf('.') + 1).equals("res"))
                readResFile();
            else
                readTabFile();
        }

        private void readResFile() throws IOException, ParseException
        {
            /* There is other information, read from the result file */
            String[] content = MyUtils.readFile(fname);
            if (content.length > 0)
            {
                // A non-empty res file counts as global unless a modelstatus or nonopt line later
                // changes it.
                status = ResultConstants.SSTATUS_GLOBAL;
                for (String line : content)

                {
                    try
                    {
                        // Lines without "=" are ignored; the value is everything after the first
                        // "=", with spaces removed.
                        if (line.contains("="))
                        {
                            String num = line.substring(line.indexOf('=') + 1).replace(" ", "");
                            // Keys are matched as substrings in this order, so a line containing
                            // several key words is handled by the first match only.
                            if (line.contains("modelstatus"))
                            {
                                // A modelstatus that is not an integral number leaves the status
                                // unresolved instead of failing the read.
                                status = ResultConstants.SSTATUS_UNRESOLVED;
                                try
                                {
                                    int st = parseIntAsDouble(num);
                                    status = ResultConstants.getStatus(st);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (line.contains("obj"))
                            {
                                // A malformed objective, time or splits value turns into a
                                // ParseException for the whole file.
                                obj = Double.parseDouble(num);
                            }
                            else if (line.contains("time"))
                            {
                                time = Double.parseDouble(num);
                            }
                            else if (line.contains("splits"))
                            {
                                splits = parseIntAsDouble(num);
                            }
                            else if (line.contains("infeas"))
                            {
                                /* Check for infeasibility - does not do anything here */
                                try
                                {
                                    // The value is parsed and dropped, so an infeas line changes
                                    // nothing.
                                    Double.parseDouble(num);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (line.contains("nonopt"))
                            {
                                /* Check for nonoptimality */
                                int st = 0;
                                try
                                {
                                    st = parseIntAsDouble(num);
                                }
                                catch (Exception e)
                                {
                                }
                                // A non-zero nonopt only lowers global to local; the result
                                // depends on line order, as a later modelstatus line overwrites
                                // it.
                                if (st != 0)
                                    if (status.equals(ResultConstants.SSTATUS_GLOBAL))
                                        status = ResultConstants.SSTATUS_LOCAL;
                            }
                        }
                    }
                    catch (NumberFormatException fne)
                    {
                        throw new ParseException("Failed parsing the res file:" + fname, 0);
                    }
                }
            }
            else
                throw new ParseException("Empty res file:" + fname, 0);
        }

        private void readTabFile() throws IOException, ParseException
        {
            /* First, look if there is the table file */
            String[] content = MyUtils.readFile(fname);
            if (content.length > 0)
            {
                // Splitting on tabs first keeps spaces inside fields; with three or fewer tab
                // fields the line is split again on spaces too.
                StringTokenizer tok = new StringTokenizer(content[0], "\t");
                if (tok.countTokens() <= 3)
                    tok = new StringTokenizer(content[0], " \t");

                // Needs name, time, objective and status; a fifth token with splits is optional.
                if (tok.countTokens() > 3)
                {
                    try
                    {
                        tok.nextToken(); // Skip name
                        String tims = tok.nextToken();
                        StringTokenizer tok2 = new StringTokenizer(tims, " :");
                        time = -1;
                        // An h:m:s time converts to seconds, e.g. 1:02:03.5 gives 3600 + 120 + 3.5
                        // = 3723.5; a value like 1:30 has two parts, fails as a plain number and
                        // ends as a ParseException.
                        if (tok2.countTokens() == 3)
                        {
                            int hour = Integer.parseInt(tok2.nextToken());
                            int min = Integer.parseInt(tok2.nextToken());
                            double sec = Double.parseDouble(tok2.nextToken());
                            time = hour * 3600 + min * 60 + sec;
                        }
                        else
                            time = Double.parseDouble(tims);

                        obj = Double.parseDouble(tok.nextToken());
                        // The status code must be integral and is mapped to a status string.
                        status = ResultConstants.getStatus(parseIntAsDouble(tok.nextToken()));
                        splits = -1;
                        if (tok.hasMoreTokens())
                            try
                            {
                                // A bad splits value leaves -1 instead of failing the file.
                                splits = Integer.parseInt(tok.nextToken());
                            }
                            catch (NumberFormatException fne)
                            {
                            }
                    }
                    catch (NumberFormatException fne)
                    {
                        throw new ParseException("Failed parsing the tab file:" + fname, 0);
                    }
                }
                else
                    throw new ParseException("Too short tab file:" + fname, 0);
            }
            else
                throw new ParseException("Empty tab file:" + fname, 0);
        }

        private int parseIntAsDouble(String s) throws ParseException, NumberFormatException
        {
            // Accepts integral doubles such as "3.0"; "3.5" throws a ParseException.
            double d = Double.parseDouble(s);
            int i = (int) d;
            // Also rejects values outside the int range, since the cast saturates, e.g. 1e10
            // becomes 2147483647 and leaves a non-zero difference; NaN casts to 0 and fails the
            // same way.
            if (d - i != 0)
                throw new ParseException("Failed parsing the string:" + s + ", integer value excepted!", 0);

            return i;
        }

    }
}
