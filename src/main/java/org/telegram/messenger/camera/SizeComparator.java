/*
 * Supplies one shared, stateless ordering for camera Size objects, so callers can sort or pick
 * sizes without allocating a comparator. The overrides keep raw Comparator types, so any
 * comparator they return is unchecked.
 */
package org.telegram.messenger.camera;

import java.util.Comparator;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

/**
 * Singleton comparator for Size that delegates to CameraController's ordering. The other methods
 * pass on to Comparator's default methods. Any non-Size argument throws ClassCastException on the
 * cast.
 */
public final class SizeComparator implements Comparator {
    /**
     * This is the only instance, since the constructor is private and the class holds no fields.
     */
    public static final SizeComparator INSTANCE = new SizeComparator();

    private SizeComparator() {
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Both casts run before compareSizes; a null argument passes the cast and reaches
        // compareSizes as null.
        return CameraController.compareSizes((Size) obj, (Size) obj2);
    }

    @Override
    public Comparator reversed() {
        // Returns the default reverse of this ordering, so a list sorted by it comes out in the
        // opposite order.
        return Comparator.super.reversed();
    }

    @Override
    public Comparator thenComparing(Function function) {
        // Each thenComparing variant returns the default composite: this ordering decides first,
        // and the given key or comparator only breaks its ties.
        return Comparator.super.thenComparing(function);
    }

    @Override
    public Comparator thenComparing(Function function, Comparator comparator) {
        return Comparator.super.thenComparing(function, comparator);
    }

    @Override
    public Comparator thenComparing(Comparator comparator) {
        return Comparator.super.thenComparing(comparator);
    }

    @Override
    public Comparator thenComparingDouble(ToDoubleFunction function) {
        return Comparator.super.thenComparingDouble(function);
    }

    @Override
    public Comparator thenComparingInt(ToIntFunction function) {
        return Comparator.super.thenComparingInt(function);
    }

    @Override
    public Comparator thenComparingLong(ToLongFunction function) {
        return Comparator.super.thenComparingLong(function);
    }
}
