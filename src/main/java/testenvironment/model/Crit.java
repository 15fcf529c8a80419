package testenvironment.model;

import java.text.ParseException;

import tools.MyUtils;
import tools.math.MathTools;
import tools.math.interval.real.RealInterval;

/**
 * A data structure responsible for having criteria for generating benchmark and library
 * instances. It also offers the possibility to parse Crit from a String and to format it
 * to a String.
 * @see Library
 */
class Crit {

    /**
     * The word relations carry surrounding spaces, so parse consumes them and the type text ends
     * before the space.
     */
    protected static final String REL_EQ="==";
    protected static final String REL_L="<";
    protected static final String REL_G=">";
    protected static final String REL_LE="<=";
    protected static final String REL_GE=">=";
    protected static final String REL_NOTIN=" not in ";
    protected static final String REL_IN=" in ";
    protected static final String REL_EQUALS=" equals ";

    // Order matters: longer relations must be found before their prefixes
    private static final String[] RELS = { REL_LE, REL_GE, REL_L, REL_G, REL_EQ,
            REL_NOTIN, REL_IN, REL_EQUALS };

    private CritType type; // One of the parameter of DagInfo like number of
                           // variables
    private String relation; // One of: <=, >=, <, >, ==, not in, in, equals
    private RealInterval ran; // Range of the parameter like for number of
                              // variables
    private double val; // Value of the parameter type like for the number of
                        // constraints
    private String strval; // Value of the parameter type like for the problem
                           // name

    /**
     * Constructs the Crit instance.
     *
     * @param type Type of the parameter of DagInfo like number of variables
     * @param relation One of: <=, >=, <, >, =, not in, in, equals
     * @param ran Range of the parameter like for number of variables
     */
    public Crit(String type, String relation, RealInterval ran) {
        // Change Crit to equivalent simpler Crit
        double l = ran.getLower();
        double u = ran.getUpper();
        this.ran = ran;
        boolean not = relation.equals(REL_NOTIN);
        int ctype;
        // A point interval under "in" becomes an equality. For example [5,5] gives "==" with val
        // 5, and ran stays [5,5].
        if (!not && (l == u)) {
            ctype = 0;
            this.relation = REL_EQ;
            val = ran.getLower();
        } else if ((l == Double.NEGATIVE_INFINITY) && (u != Double.POSITIVE_INFINITY)) {
            ctype = 0;
            val = ran.getUpper();
            if (!not) {
                this.relation = REL_LE;
            } else {
                // the bound belongs to the given interval, so its complement is open there
                this.relation = REL_G;
                this.ran = new RealInterval(val, Double.POSITIVE_INFINITY);
                this.ran.setLowerClosed(false);
            }
        } else if ((l != Double.NEGATIVE_INFINITY) && (u == Double.POSITIVE_INFINITY)) {
            ctype = 0;
            val = ran.getLower();
            if (!not) {
                this.relation = REL_GE;
            } else {
                this.relation = REL_L;
                this.ran = new RealInterval(Double.NEGATIVE_INFINITY, val);
                this.ran.setUpperClosed(false);
            }
        } else {
            // Only "in" or "not in" reach here, and ran is kept as given.
            ctype = 1;
            this.relation = relation;
        }
        this.type = new CritType(type, ctype);
    }

    /**
     * Constructs the Crit instance, where only one value is needed like for the
     * number of constraints.
     *
     * @param type Type of the parameter of DagInfo, if the objective is needed
     *            then the parameter "objective" should be used
     * @param relation One of: <=, >=, <, >, ==
     * @param val Value of the parameter type
     */
    public Crit(String type, String relation, Double val) {
        // val is unboxed, so a null Double throws NullPointerException.
        this.type = new CritType(type, 0);
        this.relation = relation;
        this.val = val;
        // "<" and ">" give ranges open at val. "<=" and ">=" keep the constructor's default
        // bounds.
        if (relation.equals(REL_L)) {
            ran = new RealInterval(Double.NEGATIVE_INFINITY, val);
            ran.setUpperClosed(false);
        } else if (relation.equals(REL_G)) {
            ran = new RealInterval(val, Double.POSITIVE_INFINITY);
            ran.setLowerClosed(false);
        } else if (relation.equals(REL_LE)) {
            ran = new RealInterval(Double.NEGATIVE_INFINITY, val);
        } else if (relation.equals(REL_GE)) {
            ran = new RealInterval(val, Double.POSITIVE_INFINITY);
        } else {
            // "==" and any unrecognised relation give the point range [val,val].
            ran = new RealInterval(val, val);
        }
    }

    /**
     * Constructs the Crit instance, with String attribute.
     *
     * @param type Type of the parameter of DagInfo
     * @param relation One of: equals
     * @param strval A String value
     */
    public Crit(String type, String relation, String strval) {
        // ran stays null and val stays 0; isMet and toString do not use them for string criteria.
        this.type = new CritType(type, 2);
        this.relation = relation;
        this.strval = strval;
    }

    public boolean isValCrit() {
        return this.type.getType() == 0;
    }

    public boolean isIntCrit() {
        return this.type.getType() == 1;
    }

    public boolean isStringCrit() {
        return this.type.getType() == 2;
    }

    /**
     * Gets the type of the criterium.
     *
     * @return The type
     */
    public CritType getType() {
        return this.type;
    }

    /**
     * Gets the type of the relation of the criterium.
     *
     * @return The relation
     */
    public String getRelation() {
        return this.relation;
    }

    /**
     * Gets the range of the criterium, when it has an interval criterium value.
     *
     * @return Range of the criterium
     */
    public RealInterval getRange() {
        return this.ran;
    }

    /**
     * Gets the value of the criterium, when it has a single value.
     *
     * @return The single value of the criterium
     */
    public Double getValue() {
        return this.val;
    }

    /**
     * Gets the String value of the criterium.
     *
     * @return The String value of the criterium
     */
    public String getString() {
        return this.strval;
    }

    /**
     * Checks if this criterium is satisfied.
     *
     * @param ctype Type of the current instance
     * @param d Value of the instance
     * @return true if this criterium is satisfied, otherwise it returns false
     */
    public boolean isMet(String ctype, Object d) {
        boolean met = true;
        if (!this.type.toString().trim().equals(ctype)) {
            met = false;
        }
        // Only interval criteria can still carry "not in", and they are met when d lies outside
        // ran.
        if (!isStringCrit() && relation.equals(REL_NOTIN) && ran.contains(d)) {
            met = false;
        }
        if (!isStringCrit() && !relation.equals(REL_NOTIN) && !ran.contains(d)) {
            met = false;
        }
        // String criteria compare against d.toString(), so a null d throws.
        if (isStringCrit() && !MyUtils.stringCompare(strval, d.toString())) {
            met = false;
        }
        return met;
    }

    /**
     * Returns a String describing the criterium.
     *
     * @return A String describing the criterium
     */
    @Override
    public String toString() {
        String s;
        switch (type.getType()) {
        case 0:
            // Prints the normalised relation, so a point "in" criterion prints with "==".
            s = type + relation + MathTools.format(val);
            break;
        case 1:
            s = type + relation + ran.getLower() + "-" + ran.getUpper();
            break;
        case 2:
            s = type + relation + strval;
            break;
        default:
            s = null;
        }
        return s;
    }

    /**
     * Static constructor of Crit instance, from a String representation.
     *
     * @param s The String representation
     * @return The obtained Crit instance
     * @throws ParseException If it cannot obtain the current Crit instance
     */
    public static Crit parse(String s) throws ParseException {
        int ind;
        // The first relation in RELS order found anywhere in s wins, not the leftmost one. " in "
        // occurs inside " not in ", so the latter must come earlier in RELS.
        for (String rel : RELS) {
            if ((ind = s.indexOf(rel)) != -1) {
                // Everything before the relation becomes the type, untrimmed.
                String ctype = s.substring(0, ind);
                if (rel.equals(REL_EQUALS)) {
                    // The rest of the string is taken verbatim as the string value.
                    return new Crit(ctype, rel, s.substring(ind + rel.length()));
                }
                if (rel.equals(REL_IN) || rel.equals(REL_NOTIN)) {
                    RealInterval ran = RealInterval.parse(s.substring(ind + rel.length()));
                    return new Crit(ctype, rel, ran);
                } else {
                    double d = MathTools.parseDouble(s.substring(ind + rel.length()));
                    return new Crit(ctype, rel, d);
                }
            }
        }
        // No relation found: the error offset is always 0.
        throw new ParseException("No relation found in \"" + s + "\"", 0);
    }
}
