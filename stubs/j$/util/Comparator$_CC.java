// Stand-in for the desugar runtime's companion class of j$.util.Comparator (named Comparator$_CC
// by the decompiler): the Comparator default methods as static helpers, returning working
// java.util.Comparators.
package j$.util;

import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Collections;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class Comparator$_CC {
    private Comparator$_CC() {
    }

    public static java.util.Comparator $default$reversed(java.util.Comparator c) {
        return Collections.reverseOrder(c);
    }

    public static java.util.Comparator $default$thenComparing(java.util.Comparator c, Function keyExtractor) {
        return $default$thenComparing(c, (a, b) -> ((Comparable) keyExtractor.apply(a)).compareTo(keyExtractor.apply(b)));
    }

    public static java.util.Comparator $default$thenComparing(java.util.Comparator c, Function keyExtractor, java.util.Comparator keyComparator) {
        return $default$thenComparing(c, (a, b) -> keyComparator.compare(keyExtractor.apply(a), keyExtractor.apply(b)));
    }

    /** c first; other only breaks ties. */
    public static java.util.Comparator $default$thenComparing(java.util.Comparator c, java.util.Comparator other) {
        return (a, b) -> {
            int r = c.compare(a, b);
            return r != 0 ? r : other.compare(a, b);
        };
    }

    public static java.util.Comparator $default$thenComparingDouble(java.util.Comparator c, ToDoubleFunction keyExtractor) {
        return $default$thenComparing(c, (a, b) -> Double.compare(keyExtractor.applyAsDouble(a), keyExtractor.applyAsDouble(b)));
    }

    public static java.util.Comparator $default$thenComparingInt(java.util.Comparator c, ToIntFunction keyExtractor) {
        return $default$thenComparing(c, (a, b) -> Integer.compare(keyExtractor.applyAsInt(a), keyExtractor.applyAsInt(b)));
    }

    public static java.util.Comparator $default$thenComparingLong(java.util.Comparator c, ToLongFunction keyExtractor) {
        return $default$thenComparing(c, (a, b) -> Long.compare(keyExtractor.applyAsLong(a), keyExtractor.applyAsLong(b)));
    }
}
