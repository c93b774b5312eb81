/*
 * Wraps a DecodeResult as a Resource; get returns the whole result, not its bitmap or gif.
 */
package unnamed;

public class DecodeResultResource implements Resource {
    public final DecodeResult result;

    public DecodeResultResource(DecodeResult result) {
        this.result = result;
    }

    @Override
    public Object get() {
        return result;
    }
}
