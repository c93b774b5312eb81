/*
 * Builds one set of engine collaborators from an arrayPool and options, and every getter returns
 * the same instance. The decoder is a FileDataLoader over a StreamLoader, and getResultCache
 * returns the ResultCache through the ModelLoaderFactory type.
 */
package unnamed;

public class EngineComponents implements DataProviders {

    public final DataLoader decoder;
    public final ResourceLoader loader;
    public final ResultCache resultCache;
    public final Encoder scheduler;

    public EngineComponents(ArrayPool arrayPool, Options options) {
        decoder = new FileDataLoader(new StreamLoader(arrayPool, options));
        loader = new ResourceLoader(arrayPool, options);
        resultCache = new ResultCache();
        scheduler = EncoderFactory.create();
    }

    @Override
    public DataLoader getDecoder() {
        return decoder;
    }

    @Override
    public Encoder getScheduler() {
        return scheduler;
    }

    @Override
    public ModelLoaderFactory getResultCache() {
        return resultCache;
    }

    @Override
    public DataLoader getLoader() {
        return loader;
    }
}
