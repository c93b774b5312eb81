/*
 * Holds two empty nested interfaces and declares no methods of its own.
 */
package unnamed;

public interface Request {
    interface RequestListener {
    }

    interface RequestListenerFactory {
    }
}
