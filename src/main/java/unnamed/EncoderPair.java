package unnamed;

/**
 * Id is the first encoder's id followed by the second's; either may be null.
 */
public class EncoderPair implements Encoder {
    public final Encoder first;
    public final Encoder second;

    public EncoderPair(Encoder first, Encoder second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String getId() {
        return (first != null ? first.getId() : "") + (second != null ? second.getId() : "");
    }
}
