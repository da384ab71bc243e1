// Stand-in for the desugar runtime's j$.util.function.ToIntFunction (java.util.function.ToIntFunction).
package j$.util.function;

public interface ToIntFunction<T> {
    int applyAsInt(T t);
}
