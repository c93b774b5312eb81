/*
 * Request listener that handles an exception tied to a request; the handling may raise reflection
 * exceptions.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

public interface ErrorHandler extends Request.RequestListener {
    HandlerHolder DEFAULT_HANDLER = HandlerHolder.INSTANCE;

    void handleException(Request request, Throwable e) throws IllegalAccessException, InvocationTargetException;

    /**
     * A holder class to store the singleton DEFAULT_HANDLER.
     */
    final class HandlerHolder implements Request.RequestListenerFactory {
        /**
         * A single instance created eagerly. The holder is a request listener factory, not an
         * ErrorHandler.
         */
        public static final HandlerHolder INSTANCE = new HandlerHolder();
    }
}
