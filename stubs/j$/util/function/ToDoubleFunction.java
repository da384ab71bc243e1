// Stand-in for the desugar runtime's j$.util.function.ToDoubleFunction (java.util.function.ToDoubleFunction).
package j$.util.function;

public interface ToDoubleFunction<T> {
    double applyAsDouble(T t);
}
