/*
 * Chains two DataLoaders as a fallback and joins their ids into one id.
 */
package unnamed;

import java.io.IOException;

/**
 * Tries the first loader, then the second; either may be null.
 */
public class ResourceTranscoder implements DataLoader {
    public final DataLoader first;
    public final DataLoader second;

    public ResourceTranscoder(DataLoader first, DataLoader second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Resource load(Object source, int width, int height) throws IOException {
        // Example: if first returns null, second.load runs with the same source and size. If first
        // throws an IOException, it propagates and second is never tried.
        Resource resource = first != null ? first.load(source, width, height) : null;
        return resource != null || second == null ? resource : second.load(source, width, height);
    }

    @Override
    public String getId() {
        // Example: a StreamLoader then a ResourceLoader gives the id "StreamLoaderResourceLoader";
        // a null loader contributes nothing.
        return (first != null ? first.getId() : "") + (second != null ? second.getId() : "");
    }
}
