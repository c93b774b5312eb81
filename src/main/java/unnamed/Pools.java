/*
 * Makes a fixed-capacity, thread-safe ArrayBlockingQueue; size must be at least 1, or the
 * constructor throws IllegalArgumentException.
 */
package unnamed;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public final class Pools {
    public static Queue threadSafeQueue(int size) {
        return new ArrayBlockingQueue(size);
    }
}
