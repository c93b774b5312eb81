/*
 * Recycles up to 20 objects in a thread-safe queue. acquire reuses a pooled object or creates a
 * new one, and release drops objects once 20 are held.
 */
package unnamed;

import java.util.Queue;

public abstract class ObjectPool {
    public final Queue pool = Pools.threadSafeQueue(20);

    public abstract PooledObject create();

    public PooledObject acquire() {
        PooledObject t = (PooledObject) pool.poll();
        return t != null ? t : create();
    }

    public void release(PooledObject t) {
        if (pool.size() < 20) {
            pool.offer(t);
        }
    }
}
