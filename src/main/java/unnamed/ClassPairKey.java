/*
 * Combines two classes into one map key whose equality and hash depend on both values. set
 * replaces both classes in place, so the key's hash changes along with them.
 */
package unnamed;

import java.util.Objects;

/**
 * Map key over two classes, compared by value.
 */
public class ClassPairKey {
    public Class first;
    public Class second;

    public ClassPairKey() {
    }

    public ClassPairKey(Class first, Class second) {
        set(first, second);
    }

    public void set(Class first, Class second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ClassPairKey)) {
            return false;
        }
        ClassPairKey other = (ClassPairKey) o;
        // Objects.equals accepts null, so keys that hold null in the same slot compare equal.
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }
}
