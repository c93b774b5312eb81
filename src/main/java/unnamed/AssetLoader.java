/*
 * Holds an AssetManager and a path, and leaves opening a stream and closing a resource to
 * subclasses. openStream takes its own manager and path arguments rather than reading the fields.
 */
package unnamed;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public abstract class AssetLoader {
    public final AssetManager assetManager;
    public final String path;

    public AssetLoader(AssetManager assetManager, String path) {
        this.assetManager = assetManager;
        this.path = path;
    }

    public abstract InputStream openStream(AssetManager assetManager, String path) throws IOException;

    public abstract void closeResource(Object resource) throws IOException;
}
