/*
 * An interface whose one method, getId, gives an implementation's string id.
 */
package unnamed;

public interface Transformation {
    String getId();
}
