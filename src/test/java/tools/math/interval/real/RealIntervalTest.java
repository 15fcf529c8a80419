/*
 * Checks RealInterval parsing and membership, along with MathTools.parseDouble. Parsing must read
 * back the "lower-upper" text that written builds, with signed, infinite and exponent bounds, and
 * must reject a single number, reversed bounds and non-numbers. Membership tests closed and open
 * bounds and a non-numeric argument.
 */
package tools.math.interval.real;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

import tools.math.MathTools;

class RealIntervalTest {

    // what an interval criterion writes after its relation
    private static String written(double lower, double upper) {
        RealInterval ran = new RealInterval(lower, upper);
        // Double concatenation gives texts such as "-3.0-Infinity", "-Infinity--2.0" or
        // "1.0E-5-2.0E10", so parse must tell the separating dash from signs and exponent dashes.
        return ran.getLower() + "-" + ran.getUpper();
    }

    @Test
    void parseReadsWhatCriteriaWrite() throws ParseException {
        double[][] bounds = {{1, 5}, {-3, Double.POSITIVE_INFINITY}, {Double.NEGATIVE_INFINITY, -2},
            {1e-5, 2e10}, {-4e-7, -1e-7}};
        for (double[] b : bounds) {
            RealInterval ran = RealInterval.parse(written(b[0], b[1]));
            assertEquals(b[0], ran.getLower());
            assertEquals(b[1], ran.getUpper());
        }
        assertThrows(ParseException.class, () -> RealInterval.parse("1.0"));
        // A lower bound above the upper bound is rejected, not swapped.
        assertThrows(ParseException.class, () -> RealInterval.parse("5.0-1.0"));
        assertThrows(ParseException.class, () -> RealInterval.parse("a-b"));
    }

    @Test
    void containsRespectsOpenAndClosedBounds() {
        RealInterval ran = new RealInterval(1, 5);
        assertTrue(ran.contains(1));
        assertTrue(ran.contains(5.0));
        ran.setLowerClosed(false);
        ran.setUpperClosed(false);
        assertFalse(ran.contains(1));
        // The long 5L is compared as a number and falls on the open upper bound, so it is outside.
        assertFalse(ran.contains(5L));
        assertTrue(ran.contains(4.99));
        // A string is never contained, even one whose text lies in the range.
        assertFalse(ran.contains("3"));
    }

    @Test
    void parseDoubleReadsInfinities() {
        assertEquals(Double.POSITIVE_INFINITY, MathTools.parseDouble("Inf"));
        assertEquals(Double.POSITIVE_INFINITY, MathTools.parseDouble(" inf "));
        assertEquals(Double.NEGATIVE_INFINITY, MathTools.parseDouble("-Inf"));
        assertEquals(Double.NEGATIVE_INFINITY, MathTools.parseDouble("-Infinity"));
        assertEquals(-2.5, MathTools.parseDouble("-2.5"));
        // "infeasible" starts with "inf" but must not be read as infinity.
        assertThrows(NumberFormatException.class, () -> MathTools.parseDouble("infeasible"));
    }
}
