/*
 * Lends out 64 KB byte arrays from one shared queue and makes a new array only when the queue is
 * empty. It keeps up to 32 returned arrays for reuse.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Shared pool of 64 KB scratch arrays; released arrays are handed out again.
 */
public final class ByteArrayPool {
    public static final ByteArrayPool INSTANCE = new ByteArrayPool();
    public final Queue<byte[]> pool = new ArrayDeque<>();

    public static ByteArrayPool get() {
        return INSTANCE;
    }

    public synchronized byte[] getBytes() {
        byte[] bytes = pool.poll();
        return bytes != null ? bytes : new byte[64 * 1024];
    }

    public synchronized void release(byte[] bytes) {
        // Once 32 arrays are kept, any further released array is dropped, so the pool never holds
        // more than 32 × 64 KB = 2 MB.
        if (pool.size() < 32) {
            pool.offer(bytes);
        }
    }
}
