/*
 * Merges two lists that are each already sorted by the given comparator into one new sorted list,
 * walking both with iterators and keeping the next unconsumed element of each side in hand. When
 * one side runs out, the rest of the other is copied over unchanged.
 */
package cpdt.util.list;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Merge two sorted lists into one
 */
public class SortedMerge {
    public static <T> List<T> merge(List<T> col1, List<T> col2, Comparator<T> comparator) {
        // A null or empty input returns the other argument itself rather than a copy, so the
        // result can be one of the caller's lists.
        if ((col1 == null) || col1.isEmpty()) {
            return col2;
        }
        if ((col2 == null) || col2.isEmpty()) {
            return col1;
        }
        List<T> ret = new ArrayList<>(col1.size() + col2.size());
        
        Iterator<T> itLeft = col1.iterator();
        T nextLeft = itLeft.next();
        boolean doneLeft = false;

        Iterator<T> itRight = col2.iterator();
        T nextRight = itRight.next();
        boolean doneRight = false;
        
        while (!doneLeft && !doneRight) {

            int comp = comparator.compare(nextLeft, nextRight);

            // On a tie both branches run, so equal elements from each side are taken in one pass,
            // left before right; e.g. [1,3] and [2,3] give [1,2,3,3].
            if (comp <= 0) {
                ret.add(nextLeft);
                if (itLeft.hasNext()) {
                    nextLeft = itLeft.next();
                } else {
                    doneLeft = true;
                    nextLeft = null;
                }
            }

            if (comp >= 0) {
                ret.add(nextRight);
                if (itRight.hasNext()) {
                    nextRight = itRight.next();
                } else {
                    doneRight = true;
                    nextRight = null;
                }
            }
        }

        // The loop stops once either side is exhausted, so the other side's held element is still
        // unconsumed and goes ahead of its remaining iterator items.
        if (!doneLeft) {
            if (nextLeft != null) {
                ret.add(nextLeft);
            }
            while (itLeft.hasNext()) {
                ret.add(itLeft.next());
            }
        }

        if (!doneRight) {
            if (nextRight != null) {
                ret.add(nextRight);
            }
            while (itRight.hasNext()) {
                ret.add(itRight.next());
            }
        }
        return ret;
    }
}
