/*
 * Builds pools that wrap a FixedSizePool. On acquire, SimplePool asks the wrapped pool first and
 * falls back to a Factory when that returns null. On release, it runs a Resetter before handing
 * the object back. Poolable objects have their pool state flag cleared on acquire and set on
 * release. Two setups exist: Poolable types with a no-op resetter, and ArrayLists that are cleared
 * on release, with 20 slots unless a size is given.
 */
package app.pool;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pools.FixedSizePool;
import pools.Pool;

public final class Pools {
    /**
     * One shared instance serves every type, since it never touches its argument.
     */
    private static final Resetter<Object> noopResetter = new Resetter<Object>() {
        @Override
        public void reset(Object object) {

        }
    };

    private static <T extends Poolable> Pool<T> wrapPool(Pool<T> pool, Factory<T> factory) {
        return createWrappedPool(pool, factory, Pools.<T>getNoopResetter());
    }

    private static <T> Pool<T> createWrappedPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new SimplePool<>(pool, factory, resetter);
    }

    private static <T> Resetter<T> getNoopResetter() {
        // 这是一个 泛型 的转换
        // noopResetter 本身是一个 Resetter<Object> 的类型，但是这里是题是 Resetter<T> 的类型
        // 通过这种方式来进行一个转换
        //noinspection unchecked
        return (Resetter<T>) noopResetter;
    }

    public static <T extends Poolable> Pool<T> createSimplePool(int maxPoolSize, Factory<T> factory) {
        return wrapPool(new FixedSizePool<T>(maxPoolSize), factory);
    }

    public static <T> Pool<List<T>> createListPool() {
        return createListPoolWithSize(20);
    }

    public static <T> Pool<List<T>> createListPoolWithSize(int poolSize) {
        return createWrappedPool(new FixedSizePool<List<T>>(poolSize), new Factory<List<T>>() {
            @Override
            public List<T> create() {
                return new ArrayList<>();
            }
        }, new Resetter<List<T>>() {
            @Override
            public void reset(List<T> object) {
                // Clearing on release means a list handed out again starts empty.
                object.clear();
            }
        });
    }

    public static interface Poolable {
        PoolState getPoolState();
    }

    public static interface Resetter<T> {

        void reset(T object);
    }

    public static interface Factory<T> {

        T create();
    }

    private static final class SimplePool<T> implements Pool<T> {
        private final Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        SimplePool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // A null from the wrapped pool means no spare object, so a new one is made; with
            // verbose logging on for the "FactoryPools" tag, its class is logged.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getPoolState().setInPool(false /*isInPool*/);
            }

            return result;
        }

        @Override
        public boolean release(T instance) {
            // The flag is set and the object reset before it goes back to the wrapped pool, so
            // nothing acquired later sees old contents; the result is whatever the wrapped pool's
            // release returns.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getPoolState().setInPool(true /*isInPool*/);
            }
            resetter.reset(instance);
            return pool.release(instance);
        }
    }
}
