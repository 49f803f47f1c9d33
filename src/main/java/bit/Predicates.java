/*
 * Static forms of Predicate.and, or and negate; and and or short-circuit, so other is tested only
 * when first does not already decide the result.
 */
package bit;

import java.util.function.Predicate;

/**
 * The combinations of java.util.function.Predicate, for predicates that override them.
 */
public final class Predicates {

    public static Predicate and(Predicate first, Predicate other) {
        return t -> first.test(t) && other.test(t);
    }

    public static Predicate or(Predicate first, Predicate other) {
        return t -> first.test(t) || other.test(t);
    }

    public static Predicate negate(Predicate predicate) {
        return t -> !predicate.test(t);
    }
}
