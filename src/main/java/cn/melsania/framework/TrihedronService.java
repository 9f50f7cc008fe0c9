/*
 * Locates framework services through java.util.ServiceLoader and keeps one loader per requested
 * interface in the loaders map. loadServices copies the cached loader's providers into a fresh
 * list. load returns the first entry or throws ServiceNotFoundException, and provideContext hands
 * out the context from ContextProvider.
 */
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

    private final static ConcurrentHashMap<Class, ServiceLoader<?>> loaders = new ConcurrentHashMap<>();
    @NonNull
    public static synchronized <T> T load(Class<T> clazz) throws ServiceNotFoundException {
        // Because the loader is reused, ServiceLoader's own provider cache makes repeated calls
        // yield the same instances in the same order.
        ArrayList<T> services = loadServices(clazz);
        // The loop returns on its first element, so with several providers the first one found
        // wins. An empty list falls through to the exception.
        for (T service : services) {
            return service;
        }

        throw new ServiceNotFoundException();
    }

    /**
     *  buffered service loader holder
     */
    private static synchronized <T> ServiceLoader<T> loadServiceLoader(Class<T> clazz) {
        synchronized (loaders) {
            // Only the first request for a class creates a loader; later requests get the stored
            // one.
            if (!loaders.containsKey(clazz)) {
                ServiceLoader<T> loader = ServiceLoader.load(clazz);
                loaders.put(clazz, loader);
                return loader;
            }

            return (ServiceLoader<T>)loaders.get(clazz);
        }
    }

    public static synchronized <T> ArrayList<T> loadServices(Class<T> clazz) {
        ArrayList<T> services = new ArrayList<>();
        ServiceLoader<T> loader = loadServiceLoader(clazz);
        for (T service : loader) {
            services.add(service);
        }

        return services;
    }

    public static Context provideContext() {
        return ContextProvider.get();
    }
}
