package unnamed;

/**
 * The default providers supply no parts.
 */
public final class FactoryDefaults {
    public static final DataProviders DEFAULT = () -> null;

    public static DataProviders getDefault() {
        return DEFAULT;
    }
}
