/*
 * Identifies one load request by its model string, signature, target size and the ids of up to six
 * optional loading, transforming and encoding components. equals and hashCode compare components
 * by getId() rather than by identity, so keys built from distinct but equally identified
 * components match. updateDiskCacheKey feeds most of the same data into a MessageDigest, and
 * getFullKey derives a smaller key from model and signature alone. hashCode, toString and
 * getFullKey each compute once and keep the result in a mutable field.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class EngineKey implements CacheKey {
    /**
     * Must not be null, because equals, hashCode and updateDiskCacheKey call methods on it; the
     * same holds for signature.
     */
    public final String model;
    public final CacheKey signature;
    public final int width;
    public final int height;
    /**
     * This field and the five component fields below may be null; they take part in comparison and
     * hashing only through getId().
     */
    public final DataLoader decoder;
    public final DataLoader resourceDecoder;
    public final Transformation transformation;
    public final ModelLoaderFactory modelLoader;
    public final ResourceTransformation resourceTranscoder;
    public final Encoder encoder;
    /**
     * A value of 0 means not yet computed, so a key whose hash really is 0 recomputes it on every
     * call, with the same result.
     */
    public int hashCodeCache;
    public String stringCache;
    /**
     * Built on the first call to getFullKey and reused after that.
     */
    public CacheKey fullKey;

    public EngineKey(String model, CacheKey signature, int width, int height, DataLoader decoder,
                     DataLoader resourceDecoder, Transformation transformation, ModelLoaderFactory modelLoader,
                     ResourceTransformation resourceTranscoder, Encoder encoder) {
        this.model = model;
        this.signature = signature;
        this.width = width;
        this.height = height;
        this.decoder = decoder;
        this.resourceDecoder = resourceDecoder;
        this.transformation = transformation;
        this.modelLoader = modelLoader;
        this.resourceTranscoder = resourceTranscoder;
        this.encoder = encoder;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
        // ByteBuffer writes big-endian, so width 100 and height 50 become the bytes 00 00 00 64 00
        // 00 00 32.
        byte[] dimensions = ByteBuffer.allocate(8)
                .putInt(width)
                .putInt(height)
                .array();

        // The order of these updates is part of the key: reordering them changes every digest, and
        // so every disk key already written.
        signature.updateDiskCacheKey(messageDigest);
        messageDigest.update(model.getBytes("UTF-8"));
        messageDigest.update(dimensions);
        // Ids are fed back to back with no separator between them.
        messageDigest.update((decoder != null ? decoder.getId() : "").getBytes("UTF-8"));
        messageDigest.update((resourceDecoder != null ? resourceDecoder.getId() : "").getBytes("UTF-8"));
        messageDigest.update((transformation != null ? transformation.getId() : "").getBytes("UTF-8"));
        messageDigest.update((modelLoader != null ? modelLoader.getId() : "").getBytes("UTF-8"));
        // resourceTranscoder is left out of the digest, so keys that differ only in it are unequal
        // yet give the same disk key.
        messageDigest.update((encoder != null ? encoder.getId() : "").getBytes("UTF-8"));
    }

    /**
     * Covers only model and signature, so keys that differ in size or components share one full
     * key; the same instance is returned on every call.
     */
    public CacheKey getFullKey() {
        if (fullKey == null) {
            fullKey = new ResourceKeyWrapper(model, signature);
        }
        return fullKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        EngineKey engineKey = (EngineKey) o;

        if (!model.equals(engineKey.model)) {
            return false;
        }
        if (!signature.equals(engineKey.signature)) {
            return false;
        }
        if (height != engineKey.height) {
            return false;
        }
        if (width != engineKey.width) {
            return false;
        }
        // The null check runs first so getId() is only called on components that are set; if one
        // key has a component and the other has null, the result is false.
        if ((transformation == null) != (engineKey.transformation == null)) {
            return false;
        }
        if (transformation != null && !transformation.getId().equals(engineKey.transformation.getId())) {
            return false;
        }
        if ((resourceDecoder == null) != (engineKey.resourceDecoder == null)) {
            return false;
        }
        if (resourceDecoder != null && !resourceDecoder.getId().equals(engineKey.resourceDecoder.getId())) {
            return false;
        }
        if ((decoder == null) != (engineKey.decoder == null)) {
            return false;
        }
        if (decoder != null && !decoder.getId().equals(engineKey.decoder.getId())) {
            return false;
        }
        if ((modelLoader == null) != (engineKey.modelLoader == null)) {
            return false;
        }
        if (modelLoader != null && !modelLoader.getId().equals(engineKey.modelLoader.getId())) {
            return false;
        }
        if ((resourceTranscoder == null) != (engineKey.resourceTranscoder == null)) {
            return false;
        }
        if (resourceTranscoder != null && !resourceTranscoder.getId().equals(engineKey.resourceTranscoder.getId())) {
            return false;
        }
        if ((encoder == null) != (engineKey.encoder == null)) {
            return false;
        }
        return !(encoder != null && !encoder.getId().equals(engineKey.encoder.getId()));
    }

    @Override
    public int hashCode() {

        // Folds with a multiplier of 31 over the same fields that equals compares, using ids for
        // the components, so equal keys always hash alike.
        if (hashCodeCache == 0) {
            hashCodeCache = model.hashCode();
            hashCodeCache = 31 * hashCodeCache + signature.hashCode();
            hashCodeCache = 31 * hashCodeCache + width;
            hashCodeCache = 31 * hashCodeCache + height;
            hashCodeCache = 31 * hashCodeCache + (decoder != null ? decoder.getId().hashCode() : 0);
            hashCodeCache = 31 * hashCodeCache + (resourceDecoder != null ? resourceDecoder.getId().hashCode() : 0);
            hashCodeCache = 31 * hashCodeCache + (transformation != null ? transformation.getId().hashCode() : 0);
            hashCodeCache = 31 * hashCodeCache + (modelLoader != null ? modelLoader.getId().hashCode() : 0);
            hashCodeCache = 31 * hashCodeCache + (resourceTranscoder != null ? resourceTranscoder.getId().hashCode() : 0);
            hashCodeCache = 31 * hashCodeCache + (encoder != null ? encoder.getId().hashCode() : 0);
        }
        return hashCodeCache;
    }

    @Override
    public String toString() {
        // Built once. Model, signature and [widthxheight] come first, followed by each component
        // id in single quotes, all joined by +; the signature is rendered by its own toString.
        if (stringCache == null) {
            stringCache = "EngineKey{"
                    + model
                    + '+'
                    + signature
                    + "+["
                    + width
                    + 'x'
                    + height
                    + "]+"
                    + '\'' +
                    (decoder != null ? decoder.getId() : "")
                    + '\'' +
                    '+'
                    + '\'' +
                    (resourceDecoder != null ? resourceDecoder.getId() : "")
                    + '\'' +
                    '+'
                    + '\'' +
                    (transformation != null ? transformation.getId() : "")
                    + '\'' +
                    '+'
                    + '\'' +
                    (modelLoader != null ? modelLoader.getId() : "")
                    + '\'' +
                    '+'
                    + '\'' +
                    (resourceTranscoder != null ? resourceTranscoder.getId() : "")
                    + '\'' +
                    '+'
                    + '\'' +
                    (encoder != null ? encoder.getId() : "")
                    + '\'' +
                    '}';
        }
        return stringCache;
    }
}
