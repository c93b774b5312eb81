/*
 * Null and equality checks: parameter checks go through ParameterChecks, an expression check
 * throws with its own message, and areEqual compares two possibly null values.
 */
package unnamed;

public final class Preconditions {
    public static void checkNotNullParameter(Object value, String paramName) {
        ParameterChecks.checkNotNull(value, paramName);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static boolean areEqual(Object first, Object second) {
        // A null first value equals only a null second value; otherwise first's equals decides.
        return first == null ? second == null : first.equals(second);
    }
}
