package cn.melsania.framework;

import android.app.ContextProvider;
import android.content.Context;

import cn.melsania.framework.exception.ServiceNotFoundException;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Global framework service management center.
 */

public class TrihedronService {

    private final static ConcurrentHashMap<Class, ServiceLoader<?>> mapping = new ConcurrentHashMap<>();
    /**
     * Returns the first provider found. Throws ServiceNotFoundException when there is none.
     */
    @NonNull
    public static synchronized <T> T load(Class<T> clazz) throws ServiceNotFoundException {
        ArrayList<T> ts = loadServices(clazz);
        for (T services : ts) {
            return services;
        }

        throw new ServiceNotFoundException();
    }

    /**
     *  buffered service loader holder
     */
    private static synchronized <T> ServiceLoader<T> loadServiceLoader(Class<T> clazz) {
        // One ServiceLoader is kept per class. ServiceLoader caches the providers it creates, so
        // repeated loads return the same instances.
        synchronized (mapping) {
            if (!mapping.containsKey(clazz)) {
                // ServiceLoader.load(Class) uses the calling thread's context class loader.
                ServiceLoader<T> load = ServiceLoader.load(clazz);
                mapping.put(clazz, load);
                return load;
            }

            return (ServiceLoader<T>)mapping.get(clazz);
        }
    }

    public static synchronized <T> ArrayList<T> loadServices(Class<T> clazz) {
        ArrayList<T> ts = new ArrayList<>();
        ServiceLoader<T> service = loadServiceLoader(clazz);
        for (T services : service) {
            ts.add(services);
        }

        return ts;
    }

    public static Context provideContext() {
        return ContextProvider.get();
    }
}
