/*
 * Gathers static helpers that turn doubles into text in plain, fixed or scientific notation,
 * always with a dot as the decimal point. It also reads doubles back, accepting short spellings of
 * infinity.
 */
package tools.math;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Formatting and reading of numbers.
 */
public final class MathTools {

    /**
     * Formats a number in plain decimal notation, without an exponent (e.g. 10.0, 0.00012).
     *
     * @param d the number
     * @return the text; Infinity, -Infinity or NaN for those values
     */
    public static String format(double d) {
        // BigDecimal.valueOf rejects these values, so their Double.toString text is returned
        // instead.
        if (Double.isInfinite(d) || Double.isNaN(d)) {
            return Double.toString(d);
        }
        // Goes through Double.toString, so only the shortest digits that identify the value are
        // kept and no exponent appears, e.g. 1.0E10 becomes 10000000000.
        return BigDecimal.valueOf(d).toPlainString();
    }

    /**
     * Formats a number in decimal notation with a fixed number of digits after the point
     * (e.g. 12.346 for 12.3456 and 3).
     *
     * @param d the number
     * @param prec the number of digits after the point
     * @return the text
     */
    public static String format(double d, int prec) {
        // Locale.US fixes the decimal point as a dot whatever the default locale is, and the value
        // is rounded half up to prec digits.
        return String.format(Locale.US, "%." + prec + "f", d);
    }

    /**
     * Formats a number in scientific notation with a fixed number of digits after the point
     * (e.g. 1.235e+02 for 123.456 and 3).
     *
     * @param d the number
     * @param prec the number of digits after the point
     * @return the text
     */
    public static String sciFormat(double d, int prec) {
        return String.format(Locale.US, "%." + prec + "e", d);
    }

    /**
     * Reads a number. Besides what Double.parseDouble reads, "Inf", "+Inf" and "-Inf" in any case
     * stand for the infinities.
     *
     * @param s the text, surrounding blanks are ignored
     * @return the number
     * @throws NumberFormatException if the text is no number
     */
    public static double parseDouble(String s) {
        String t = s.trim();
        String lower = t.toLowerCase(Locale.US);
        // The comparison runs on the trimmed, lower-cased text, so " INF " and "+Inf" both give
        // positive infinity. Anything else, including "Infinity" and "NaN", is left to
        // Double.parseDouble.
        if (lower.equals("inf") || lower.equals("+inf")) {
            return Double.POSITIVE_INFINITY;
        }
        if (lower.equals("-inf")) {
            return Double.NEGATIVE_INFINITY;
        }
        return Double.parseDouble(t);
    }
}
