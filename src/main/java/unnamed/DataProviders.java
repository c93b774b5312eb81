package unnamed;

/**
 * Only the decoder is required; the other parts are null unless a provider supplies them.
 */
public interface DataProviders {
    DataLoader getDecoder();

    default DataLoader getResourceDecoder() {
        return null;
    }

    default DataLoader getLoader() {
        return null;
    }

    default Encoder getEncoder() {
        return null;
    }

    default Encoder getScheduler() {
        return null;
    }

    default ModelLoaderFactory getModelLoader() {
        return null;
    }

    default ModelLoaderFactory getResultCache() {
        return null;
    }
}
