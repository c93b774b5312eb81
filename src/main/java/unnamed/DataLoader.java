/*
 * Contract for turning a source into a Resource at a given width and height, identified by an id.
 */
package unnamed;

import java.io.IOException;

public interface DataLoader {
    Resource load(Object source, int width, int height) throws IOException;

    String getId();
}
