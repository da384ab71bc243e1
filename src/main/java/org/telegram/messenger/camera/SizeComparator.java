package org.telegram.messenger.camera;

import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

/**
 * Singleton comparator for Size that delegates to CameraController's ordering. The other methods
 * send the Comparator defaults through the j$ Comparator$_CC helpers. Any non-Size argument throws
 * ClassCastException on the cast.
 */
public final class SizeComparator implements Comparator, j$.util.Comparator {
    public static final SizeComparator INSTANCE = new SizeComparator();

    private SizeComparator() {
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        return CameraController._lambda$initCamera$0((Size) obj, (Size) obj2);
    }

    @Override
    public Comparator reversed() {
        return Comparator$_CC.$default$reversed(this);
    }

    @Override
    public Comparator thenComparing(Function function) {
        return Comparator$_CC.$default$thenComparing(this, function);
    }

    @Override
    public Comparator thenComparing(Function function, Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, function, comparator);
    }

    @Override
    public Comparator thenComparing(Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, comparator);
    }

    @Override
    public Comparator thenComparingDouble(ToDoubleFunction function) {
        return Comparator$_CC.$default$thenComparingDouble(this, function);
    }

    @Override
    public Comparator thenComparingInt(ToIntFunction function) {
        return Comparator$_CC.$default$thenComparingInt(this, function);
    }

    @Override
    public Comparator thenComparingLong(ToLongFunction function) {
        return Comparator$_CC.$default$thenComparingLong(this, function);
    }
}
