/*
 * A StreamLoader that decodes in the same way and differs only in the id it reports.
 */
package unnamed;

public class ResourceLoader extends StreamLoader {
    public ResourceLoader(ArrayPool arrayPool, Options options) {
        super(arrayPool, options);
    }

    @Override
    public String getId() {
        return "ResourceLoader";
    }
}
