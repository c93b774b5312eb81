/*
 * Opens asset paths through the Android AssetManager as InputStreams and closes them again,
 * supplying both steps to the AssetLoader base class.
 */
package unnamed;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetStreamLoader extends AssetLoader {
    public AssetStreamLoader(AssetManager assetManager, String path) {
        super(assetManager, path);
    }

    /**
     * The resource passed in must be an InputStream; any other type fails with ClassCastException
     * before close is tried.
     */
    @Override
    public void closeResource(Object resource) throws IOException {
        closeStream((InputStream) resource);
    }

    @Override
    public InputStream openStream(AssetManager assetManager, String path) throws IOException {
        return assetManager.open(path);
    }

    public void closeStream(InputStream inputStream) throws IOException {
        inputStream.close();
    }
}
