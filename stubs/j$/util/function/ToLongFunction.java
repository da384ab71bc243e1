// Stand-in for the desugar runtime's j$.util.function.ToLongFunction (java.util.function.ToLongFunction).
package j$.util.function;

public interface ToLongFunction<T> {
    long applyAsLong(T t);
}
