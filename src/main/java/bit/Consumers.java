/*
 * Static form of Consumer.andThen: each value goes to first, then to after; if first throws, after
 * is not called.
 */
package bit;

import java.util.function.Consumer;

/**
 * The combination of java.util.function.Consumer, for consumers that override it.
 */
public final class Consumers {

    public static Consumer andThen(Consumer first, Consumer after) {
        return t -> {
            first.accept(t);
            after.accept(t);
        };
    }
}
