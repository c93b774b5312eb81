/*
 * Request listener type whose DEFAULT_PROVIDER constant refers to the single eagerly created
 * ProviderHolder factory.
 */
package unnamed;

public interface InstanceProvider extends Request.RequestListener {

    InstanceProvider.ProviderHolder DEFAULT_PROVIDER = InstanceProvider.ProviderHolder.INSTANCE;

    final class ProviderHolder implements Request.RequestListenerFactory {
        public static final InstanceProvider.ProviderHolder INSTANCE = new InstanceProvider.ProviderHolder();
    }
}
