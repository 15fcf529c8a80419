/*
 * Models a real interval whose ends can each be open or closed, and reads one from text of the
 * form lower-upper. Intervals start closed. setLowerClosed and setUpperClosed change only what
 * contains accepts, while getWidth and the bound getters ignore openness. Parsing tries each '-'
 * as the separator and hands both sides to MathTools.parseDouble, which also accepts short
 * spellings of infinity.
 */
package tools.math.interval.real;

import java.text.ParseException;

import tools.math.MathTools;

/**
 * An interval of real numbers. Both bounds belong to it unless they are set open; the bounds may
 * be infinite.
 */
public class RealInterval {

    /** The lower bound. */
    private double lower;

    /** The upper bound. */
    private double upper;

    /** Whether the lower bound belongs to the interval. */
    private boolean lowerClosed = true;

    /** Whether the upper bound belongs to the interval. */
    private boolean upperClosed = true;

    /**
     * Creates the closed interval [lower, upper].
     *
     * @param lower the lower bound
     * @param upper the upper bound
     */
    public RealInterval(double lower, double upper) {
        this.lower = lower;
        this.upper = upper;
    }

    /**
     * Returns the lower bound.
     *
     * @return the lower bound
     */
    public double getLower() {
        return lower;
    }

    /**
     * Returns the upper bound.
     *
     * @return the upper bound
     */
    public double getUpper() {
        return upper;
    }

    /**
     * Returns the width of the interval.
     *
     * @return upper bound minus lower bound
     */
    public double getWidth() {
        // With an infinite bound the width is infinite.
        return upper - lower;
    }

    /**
     * Tells whether a number lies in the interval.
     *
     * @param o the number
     * @return true when o is a Number inside the interval, bounds included only when closed
     */
    public boolean contains(Object o) {
        if (!(o instanceof Number)) {
            return false;
        }
        // Any Number is compared through its double value, so a large long may be rounded first.
        // NaN fails both comparisons and is never contained.
        double d = ((Number) o).doubleValue();
        // For [1, 5] with the lower bound open, 1 is outside and 1.5 is inside. A closed infinite
        // bound contains the matching infinity.
        boolean aboveLower = lowerClosed ? d >= lower : d > lower;
        boolean belowUpper = upperClosed ? d <= upper : d < upper;
        return aboveLower && belowUpper;
    }

    /**
     * Sets whether the lower bound belongs to the interval.
     *
     * @param closed true when it belongs to it
     */
    public void setLowerClosed(boolean closed) {
        lowerClosed = closed;
    }

    /**
     * Sets whether the upper bound belongs to the interval.
     *
     * @param closed true when it belongs to it
     */
    public void setUpperClosed(boolean closed) {
        upperClosed = closed;
    }

    /**
     * Reads a closed interval written as lower bound, "-", upper bound, e.g. "1.0-5.0",
     * "-3.0-Infinity" or "-Infinity--2.0".
     *
     * @param s the text
     * @return the interval
     * @throws ParseException if the text is no such interval or its lower bound exceeds its upper
     *             bound
     */
    public static RealInterval parse(String s) throws ParseException {
        String t = s.trim();
        // The separator is the first '-' after the start where both sides are numbers, so the
        // signs of the bounds and of their exponents are passed over.
        for (int ind = t.indexOf('-', 1); ind != -1; ind = t.indexOf('-', ind + 1)) {
            try {
                // The search starts at index 1, so a sign before the lower bound is skipped. For
                // example, "1e-3-5" first tries "1e", which fails, and then splits into 1e-3 and
                // 5.
                double l = MathTools.parseDouble(t.substring(0, ind));
                double u = MathTools.parseDouble(t.substring(ind + 1));
                // The test is written as a negated <= so that a NaN bound is also rejected. This
                // ParseException is not caught below, so a misordered pair ends the search at
                // once.
                if (!(l <= u)) {
                    throw new ParseException("The lower bound exceeds the upper bound in \"" + s + "\"", ind);
                }
                // The result is closed at both ends, whatever the text.
                return new RealInterval(l, u);
            } catch (NumberFormatException ex) {
                // not the separator
            }
        }
        // Reached when no '-' splits the text into two numbers, which includes empty text and text
        // holding a single number.
        throw new ParseException("No interval lower-upper found in \"" + s + "\"", 0);
    }
}
