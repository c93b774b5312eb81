/*
 * ModelLoaderFactory whose id is the fixed string ResultCache.
 */
package unnamed;

public class ResultCache implements ModelLoaderFactory {
    @Override
    public String getId() {
        return "ResultCache";
    }
}
