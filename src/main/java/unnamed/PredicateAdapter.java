/*
 * Adapts a java.util.function.Predicate to the androidx Predicate type, delegating test and
 * building and, or and negate through PredicateUtils.
 */
package unnamed;

import android.content.ClipData;

import androidx.core.util.Predicate;

public final class PredicateAdapter implements Predicate {

    public final java.util.function.Predicate predicate;

    public PredicateAdapter(java.util.function.Predicate predicate) {
        this.predicate = predicate;
    }

    @Override
    public final boolean test(Object item) {
        // Each item is cast to ClipData.Item first, so a non-null item of any other type throws
        // ClassCastException.
        return predicate.test((ClipData.Item) item);
    }

    @Override
    public Predicate and(Predicate other) {
        return PredicateUtils.and(this, other);
    }

    @Override
    public Predicate negate() {
        return PredicateUtils.negate(this);
    }

    @Override
    public Predicate or(Predicate other) {
        return PredicateUtils.or(this, other);
    }
}
