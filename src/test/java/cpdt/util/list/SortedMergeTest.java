/*
 * Checks that SortedMerge interleaves two sorted lists by the comparator, taking the left list's
 * element first when two compare equal. When one side is empty or null, it returns the other list
 * itself.
 */
package cpdt.util.list;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class SortedMergeTest {
    @Test
    void mergesInOrderWithEqualElementsLeftFirst() {
        assertEquals(List.of("a", "B", "b", "c", "D", "e"),
                SortedMerge.merge(List.of("a", "B", "e"), List.of("b", "c", "D"), String.CASE_INSENSITIVE_ORDER));
    }

    @Test
    void anEmptySideReturnsTheOtherList() {
        List<String> other = List.of("x");
        assertSame(other, SortedMerge.merge(List.of(), other, String.CASE_INSENSITIVE_ORDER));
        assertSame(other, SortedMerge.merge(other, null, String.CASE_INSENSITIVE_ORDER));
    }
}
