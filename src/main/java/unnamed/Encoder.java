/*
 * Contract for an encoder identified only by the string that getId returns.
 */
package unnamed;

public interface Encoder {
    String getId();
}
