// Stand-in for the desugar runtime's j$.util.Comparator: the Comparator default methods that
// desugared comparators implement (their bodies delegate to Comparator$_CC).
package j$.util;

import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

@SuppressWarnings("rawtypes")
public interface Comparator {
    java.util.Comparator reversed();

    java.util.Comparator thenComparing(Function keyExtractor);

    java.util.Comparator thenComparing(Function keyExtractor, java.util.Comparator keyComparator);

    java.util.Comparator thenComparing(java.util.Comparator other);

    java.util.Comparator thenComparingDouble(ToDoubleFunction keyExtractor);

    java.util.Comparator thenComparingInt(ToIntFunction keyExtractor);

    java.util.Comparator thenComparingLong(ToLongFunction keyExtractor);
}
