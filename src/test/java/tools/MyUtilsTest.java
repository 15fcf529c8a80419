/*
 * Checks stringCompare, where '*' matches any run of characters, '.' and '[' are plain characters
 * and the pattern must cover the whole text, and findIndices, which returns in ascending order the
 * positions of the wanted values in the first array, dropping values it lacks.
 */
package tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MyUtilsTest {

    @Test
    void stringCompareMatchesWholeTextWithWildcards() {
        assertTrue(MyUtils.stringCompare("c*", "csp1"));
        assertTrue(MyUtils.stringCompare("*", ""));
        assertTrue(MyUtils.stringCompare("a*b*c", "abc"));
        assertTrue(MyUtils.stringCompare("p.1", "p.1"));
        assertFalse(MyUtils.stringCompare("p.1", "px1"));
        assertFalse(MyUtils.stringCompare("c*", "acsp"));
        assertFalse(MyUtils.stringCompare("*1", "p12"));
        assertFalse(MyUtils.stringCompare("[a]", "a"));
    }

    @Test
    void findIndicesKeepsTheWantedValuesThatExist() {
        assertArrayEquals(new int[]{0, 2}, MyUtils.findIndices(new String[]{"a", "b", "c"},
                new Object[]{"c", "gone", "a"}));
    }
}
