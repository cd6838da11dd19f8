/*
 * Recycles object instances through a fixed-capacity stack so callers can reuse objects instead of
 * allocating new ones. A caller takes an object with acquire, which returns null when none is
 * stored, and hands it back with release. The synchronized variant wraps both calls in one private
 * lock so several threads can share one pool.
 */
package android.util;

public final class Pools {

    public interface Pool<T> {
        T acquire();

        boolean release(T instance);
    }

    public static class SimplePool<T> implements Pool<T> {
        /**
         * The capacity is fixed at 64 and never grows, so a release beyond that limit is refused.
         */
        private final Object[] pool = new Object[64];
        private int poolSize;

        // Returns null when the pool is empty.
        @Override
        public T acquire() {
            if (this.poolSize <= 0) {
                return null;
            }
            // Objects are taken from the top of the stack, so the most recently released instance
            // is handed out first.
            int index = this.poolSize - 1;
            T instance = (T) this.pool[index];
            // The emptied slot is cleared so the pool stops referencing an object it has handed
            // out.
            this.pool[index] = null;
            this.poolSize--;
            return instance;
        }

        @Override
        public boolean release(T instance) {
            // The duplicate check compares by identity and scans every stored entry, so each
            // release costs time proportional to the current pool size.
            for (int i = 0; i < this.poolSize; i++) {
                if (this.pool[i] == instance) {
                    throw new IllegalStateException("Already in the pool!");
                }
            }
            // When the pool is full the instance is not stored and false is returned, so the
            // caller keeps ownership.
            if (this.poolSize >= this.pool.length) {
                return false;
            }
            this.pool[this.poolSize] = instance;
            this.poolSize++;
            return true;
        }
    }

    public static final class SynchronizedPool<T> extends SimplePool<T> {
        /**
         * A private lock object keeps outside code that synchronizes on the pool instance from
         * interfering with these calls.
         */
        private final Object lock = new Object();

        @Override
        public final T acquire() {
            T instance;
            synchronized (this.lock) {
                instance = super.acquire();
            }
            return instance;
        }

        @Override
        public final boolean release(T instance) {
            boolean released;
            synchronized (this.lock) {
                released = super.release(instance);
            }
            return released;
        }
    }
}
