/*
 * create returns the same shared lambda encoder on every call.
 */
package unnamed;

public final class EncoderFactory {
    public static final Encoder DEFAULT = () -> "";

    public static Encoder create() {
        return DEFAULT;
    }
}
