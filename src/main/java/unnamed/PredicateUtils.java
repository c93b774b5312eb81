/*
 * Combines androidx Predicates. and and or short-circuit, so the second predicate runs only when
 * the first does not settle the result; negate inverts a single predicate.
 */
package unnamed;

import androidx.core.util.Predicate;

public final class PredicateUtils {
    public static Predicate and(Predicate first, Predicate second) {
        return t -> first.test(t) && second.test(t);
    }

    public static Predicate or(Predicate first, Predicate second) {
        return t -> first.test(t) || second.test(t);
    }

    public static Predicate negate(Predicate predicate) {
        return t -> !predicate.test(t);
    }
}
