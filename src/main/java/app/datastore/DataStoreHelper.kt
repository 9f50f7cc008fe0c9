/*
 * Keeps key–value settings in a single Preferences DataStore named "base", with an in-memory map
 * in front of it. Reads check the map first and fall back to a one-time snapshot of the store.
 * Writes put the value in the map at once, then persist it on the IO dispatcher, and drop the map
 * entry again if the write throws. The preference key type is picked from the runtime type of the
 * default or the value, so a setting has to be read with a default of the same type it was written
 * with. The variants without a Context receiver take the context from ContextProvider.get().
 */
package app.datastore

import android.app.ContextProvider
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext

object DataStoreHelper {

    /**
     * The delegate gives one DataStore per process for this name, so every Context used here
     * reaches the same file.
     */
    val Context.baseDataStore: DataStore<Preferences> by preferencesDataStore(
        name = "base"
    )

    @JvmField
    val cache = HashMap<String, Any?>()

    fun getCache(): HashMap<String, Any?> {
        return cache
    }

    /**
     * Returns the cached value if one is present, else the value read from the store, else
     * defaultVal; a read from the store never fills the cache.
     */
    suspend fun <T> Context.getValue(key: String, defaultVal: T): T {
        if (key.isEmpty()) {
            return defaultVal
        }
        // A null entry counts as a miss, so a key put with a null value still leads to the store.
        // The cast on a hit is unchecked because T is erased.
        synchronized(DataStoreHelper.getCache()) {
            val value = DataStoreHelper.getCache().get(key)
            if (value != null) {
                return value as T
            }
        }
        var value = defaultVal

        baseDataStore.apply {
            if (key.isNotEmpty()) {

                // Example: defaultVal 5 picks intPreferencesKey(key); a key missing from the store
                // yields null from pre[typedKey], which the elvis turns back into 5.
                value = withContext(Dispatchers.IO) {
                    // A null default or a type without a preferences key gives the default
                    val typedKey = when (defaultVal) {
                        is Int -> intPreferencesKey(key)
                        is Double -> doublePreferencesKey(key)
                        is String -> stringPreferencesKey(key)
                        is Boolean -> booleanPreferencesKey(key)
                        is Float -> floatPreferencesKey(key)
                        is Long -> longPreferencesKey(key)
                        is Set<*> -> stringSetPreferencesKey(key)
                        else -> null
                    } as Preferences.Key<T>? ?: return@withContext defaultVal

                    // firstOrNull takes the current snapshot of the data flow and stops
                    // collecting, so this is a one-shot read, not a subscription.
                    val pre = this@apply.data.firstOrNull() ?: return@withContext defaultVal
                    pre[typedKey]
                } ?: defaultVal

            }
        }

        return value
    }

    /**
     * Same lookup as getValue, but with the context from ContextProvider.get().
     */
    suspend fun <T> getValueFromContext(key: String, defaultVal: T): T {
        // Unlike getValue, the context is fetched before the key check, so ContextProvider.get()
        // runs even for an empty key.
        val context = ContextProvider.get()
        if (key.isNotEmpty()) {
            synchronized(DataStoreHelper.cache) {
                val value = DataStoreHelper.cache.get(key)
                if (value != null) {
                    return value as T
                }
            }
            var value = defaultVal

            context.baseDataStore.apply {
                if (key.isNotEmpty()) {

                    value = withContext(Dispatchers.IO) {
                        // A null default or a type without a preferences key gives the default
                        val typedKey = when (defaultVal) {
                            is Int -> intPreferencesKey(key)
                            is Double -> doublePreferencesKey(key)
                            is String -> stringPreferencesKey(key)
                            is Boolean -> booleanPreferencesKey(key)
                            is Float -> floatPreferencesKey(key)
                            is Long -> longPreferencesKey(key)
                            is Set<*> -> stringSetPreferencesKey(key)
                            else -> null
                        } as Preferences.Key<T>? ?: return@withContext defaultVal

                        val pre = this@apply.data.firstOrNull() ?: return@withContext defaultVal
                        pre[typedKey]
                    } ?: defaultVal

                }
            }

            return value
        } else {
            return defaultVal
        }

    }

    /**
     * A value whose type has no preferences key, such as a List, leaves the store unchanged: the
     * edit block returns early without throwing, so the value stays in the cache for the rest of
     * the process.
     */
    suspend fun <T> Context.putValue(
        key: String,
        value: T
    ) {
        if (key.isEmpty()) {
            return
        }
        // The cache is updated before the write, so later reads in this process return this value
        // at once; a write that fails takes it out again, and reads go back to the store.
        synchronized(DataStoreHelper.getCache()) {
            DataStoreHelper.getCache().put(key, value)
        }

        baseDataStore.apply {
            if (key.isNotEmpty()) {

                withContext(Dispatchers.IO) {
                    try {
                        this@apply.edit { preferences ->
                            val typedKey = when (value) {
                                is Int -> intPreferencesKey(key)
                                is Double -> doublePreferencesKey(key)
                                is String -> stringPreferencesKey(key)
                                is Boolean -> booleanPreferencesKey(key)
                                is Float -> floatPreferencesKey(key)
                                is Long -> longPreferencesKey(key)
                                is Set<*> -> stringSetPreferencesKey(key)
                                else -> return@edit
                            }

                            // The cast is needed because typedKey has a concrete key type while
                            // value is T; the when branch makes the two match.
                            preferences[typedKey as Preferences.Key<T>] = value

                        }
                    } catch (e: Exception) {
                        // The exception is printed and swallowed; removing the entry makes later
                        // reads go back to what the store still holds.
                        e.printStackTrace()
                        synchronized(DataStoreHelper.getCache()) {
                            DataStoreHelper.getCache().remove(key)
                        }
                    }

                }

            }

        }

    }

    /**
     * Same write path as putValue, cache first and store second, with the context from
     * ContextProvider.get(); an empty key returns before either is touched.
     */
    suspend fun <T> putValueFromContext(key: String, value: T) {
        val context =
            ContextProvider.get()
        if (key.isNotEmpty()) {
            synchronized(DataStoreHelper.cache) {
                DataStoreHelper.cache.put(key, value)
            }
            context.baseDataStore.apply {
                if (key.isNotEmpty()) {

                    withContext(Dispatchers.IO) {
                        try {
                            this@apply.edit { preferences ->
                                val typedKey = when (value) {
                                    is Int -> intPreferencesKey(key)
                                    is Double -> doublePreferencesKey(key)
                                    is String -> stringPreferencesKey(key)
                                    is Boolean -> booleanPreferencesKey(key)
                                    is Float -> floatPreferencesKey(key)
                                    is Long -> longPreferencesKey(key)
                                    is Set<*> -> stringSetPreferencesKey(key)
                                    else -> return@edit
                                }

                                preferences[typedKey as Preferences.Key<T>] = value

                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            synchronized(DataStoreHelper.cache) {
                                DataStoreHelper.cache.remove(key)
                            }
                        }

                    }

                }

            }
        } else {
            return
        }

    }

    /**
     * Thin wrappers that fix T to String, so the string preferences key is always used.
     */
    suspend fun getString(context: Context, key: String, defaultVal: String): String {
        return context.getValue(key, defaultVal)
    }

    suspend fun setString(context: Context, key: String, value: String) {
        context.putValue(key, value)
    }

    /**
     * The cache is cleared with the stored preferences, so the getters return their defaults.
     */
    suspend fun clear(context: Context) {
        // The cache is cleared first so no cached value outlives the stored data; the store edit
        // is not caught, so a failure there reaches the caller after the cache is already empty.
        synchronized(DataStoreHelper.getCache()) {
            DataStoreHelper.getCache().clear()
        }
        context.baseDataStore.edit { preferences ->
            preferences.clear()
        }
    }
}
