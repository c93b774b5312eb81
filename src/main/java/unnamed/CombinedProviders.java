/*
 * Merges two DataProviders into one. The model loader and decoder come from the first provider
 * only, while the encoder and resource decoder each pair the first provider's component with the
 * second's.
 */
package unnamed;

public class CombinedProviders implements DataProviders {
    public final ModelLoaderFactory modelLoader;

    public final EncoderPair encoder;
    public final DataLoader decoder;
    public final ResourceTranscoder resourceDecoder;

    public CombinedProviders(DataProviders dataProvider1, DataProviders dataProvider2) {
        this.modelLoader = dataProvider1.getModelLoader();

        // Each getter is called once here and the results are kept in final fields, so components
        // swapped into either provider later are not picked up.
        this.encoder = new EncoderPair(dataProvider1.getEncoder(), dataProvider2.getEncoder());

        this.decoder = dataProvider1.getDecoder();
        this.resourceDecoder = new ResourceTranscoder(dataProvider1.getResourceDecoder(), dataProvider2.getResourceDecoder());
    }

    @Override
    public DataLoader getDecoder() {
        return decoder;
    }

    @Override
    public Encoder getEncoder() {
        return encoder;
    }

    @Override
    public ModelLoaderFactory getModelLoader() {
        return modelLoader;
    }

    @Override
    public DataLoader getResourceDecoder() {
        return resourceDecoder;
    }
}
