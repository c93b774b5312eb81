/*
 * Decodes a File by opening it as a stream and passing that stream to a wrapped DataLoader, then
 * closing the stream. The stream source can be replaced through StreamOpener.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileDataLoader implements DataLoader {
    public static final StreamOpener DEFAULT_OPENER = new StreamOpener();
    public DataLoader wrapped;
    public final StreamOpener opener;

    public FileDataLoader(DataLoader loader) {
        this(loader, DEFAULT_OPENER);
    }

    @Override
    public Resource load(Object source, int width, int height) throws IOException {
        // Callers must pass a File; any other source fails with ClassCastException.
        return loadFile((File) source, width, height);
    }

    @Override
    public String getId() {
        return "";
    }

    /**
     * The stream is closed once wrapped.load returns or throws, so the wrapped loader must finish
     * reading before it returns. A failing close is ignored so it cannot hide the load's result or
     * exception.
     */
    public Resource loadFile(File file, int width, int height) throws IOException {
        InputStream inputstream = null;
        try {
            inputstream = opener.openStream(file);
            return wrapped.load(inputstream, width, height);
        } finally {
            if (inputstream != null) {
                try {
                    inputstream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public FileDataLoader(DataLoader loader, StreamOpener streamOpener) {
        wrapped = loader;
        opener = streamOpener;
    }

    public static class StreamOpener {
        public InputStream openStream(File file) throws FileNotFoundException {
            return new FileInputStream(file);
        }
    }
}
