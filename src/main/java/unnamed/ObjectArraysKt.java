package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class ObjectArraysKt {
    // Returns the array itself only when copy is set and it is already a plain Object[]; otherwise a copy
    public static final Object[] asObjectArray(Object[] array, boolean copy) {
        Preconditions.checkNotNullParameter(array, "<this>");
        // Exact class match: a String[] is copied even when copy is set, so the result always
        // takes elements of any type.
        if (copy && Preconditions.areEqual(array.getClass(), Object[].class)) {
            return array;
        }
        Object[] copyOf = Arrays.copyOf(array, array.length, Object[].class);
        Preconditions.checkNotNullExpressionValue(copyOf, "copyOf(this, this.size, Array<Any?>::class.java)");
        return copyOf;
    }

    /**
     * The returned list is immutable and holds exactly one element.
     */
    public static List singletonList(Object element) {
        List singletonList = Collections.singletonList(element);
        Preconditions.checkNotNullExpressionValue(singletonList, "singletonList(element)");
        return singletonList;
    }
}
