/*
 * Integer helpers that find the last element reached when stepping from a start toward an end.
 */
package unnamed;

public abstract class IntProgressionKt {
    /**
     * Floor-style remainder that is non-negative for positive b: mod(-7, 3) gives -1 + 3 = 2.
     */
    public static final int mod(int a, int b) {
        int mod = a % b;
        return mod >= 0 ? mod : mod + b;
    }

    public static final int progressionDistance(int start, int end, int step) {
        return mod(mod(start, step) - mod(end, step), step);
    }

    /**
     * Example: start 0, end 10, step 3 gives a distance of mod(1 - 0, 3) = 1, so the result is 9.
     * An empty range returns end, and a step of 0 throws.
     */
    public static final int progressionLastElement(int start, int end, int step) {
        if (step > 0) {
            if (start < end) {
                return end - progressionDistance(end, start, step);
            }
        } else if (step < 0) {
            if (start > end) {
                return end + progressionDistance(start, end, -step);
            }
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }
        return end;
    }
}
