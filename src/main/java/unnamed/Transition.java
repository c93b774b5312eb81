/*
 * An empty marker interface, so implementing it requires no methods.
 */
package unnamed;

public interface Transition {
}
