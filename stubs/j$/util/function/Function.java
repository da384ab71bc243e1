// Stand-in for the desugar runtime's j$.util.function.Function (java.util.function.Function).
package j$.util.function;

public interface Function<T, R> {
    R apply(T t);
}
