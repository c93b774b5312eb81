package unnamed;

/**
 * Holds either a bitmap or a gif resource.
 */
public class DecodeResult {
    public final Resource bitmap;
    public final Resource gif;

    public DecodeResult(Resource bitmap, Resource gif) {
        this.bitmap = bitmap;
        this.gif = gif;
    }
}
