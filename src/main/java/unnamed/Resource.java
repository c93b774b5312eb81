/*
 * Contract for a holder whose get returns the wrapped object.
 */
package unnamed;

public interface Resource {
    Object get();
}
