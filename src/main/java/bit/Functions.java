/*
 * Static forms of Function.andThen and compose: andThen applies first then after, compose applies
 * before then first, and identity returns its argument.
 */
package bit;

import java.util.function.Function;

/**
 * The combinations of java.util.function.Function, for functions that override them.
 */
public final class Functions {

    public static Function andThen(Function first, Function after) {
        return t -> after.apply(first.apply(t));
    }

    public static Function compose(Function first, Function before) {
        return t -> first.apply(before.apply(t));
    }

    public static Object identity(Object value) {
        return value;
    }
}
