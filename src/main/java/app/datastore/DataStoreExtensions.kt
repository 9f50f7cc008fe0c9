/*
 * Reads and writes single typed entries in a Preferences DataStore, choosing the key type from the
 * runtime type of the default or written value. getValue and setValue both run on the IO
 * dispatcher and ask getKey for a typed key before touching the store. An empty name or an
 * unsupported value type leaves the store untouched, and reads then fall back to the default.
 */
package app.datastore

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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext

// Picks the preferences key type from the runtime type of value; null or another type gives null.
@Suppress("UNCHECKED_CAST")
inline fun <T> getKey(key: String, value: T): Preferences.Key<T>? {
    if (key.isEmpty()) { return null }
    val typedKey = when(value) {
        is Int -> intPreferencesKey(key)
        is Double -> doublePreferencesKey(key)
        is String -> stringPreferencesKey(key)
        is Boolean -> booleanPreferencesKey(key)
        is Float -> floatPreferencesKey(key)
        is Long -> longPreferencesKey(key)
        is Set<*> -> stringSetPreferencesKey(key)
        else -> null
    }
    // The cast is unchecked because the branch key types are not tied to T; any Set gets a
    // string-set key whatever its elements are.
    return typedKey as Preferences.Key<T>?
}

suspend inline fun <reified T> DataStore<Preferences>.getValue(key: String, defaultValue: T): T {
    if (key.isEmpty()) { return defaultValue }
    return withContext(Dispatchers.IO) {
        // Returning null here reaches the outer elvis, so an unsupported default type yields
        // defaultValue.
        val typedKey = getKey(key, defaultValue) ?: return@withContext null
        // firstOrNull takes only the current snapshot rather than collecting the flow.
        val data = this@getValue.data.firstOrNull() ?: return@withContext defaultValue
        // An absent entry gives null, which the outer elvis also turns into defaultValue.
        data[typedKey]
    } ?: defaultValue
}

suspend inline fun <T> DataStore<Preferences>.setValue(key: String, value: T) {
    if (key.isEmpty()) { return }
    withContext(Dispatchers.IO) {
        // An unsupported value type returns without starting an edit, so nothing is written.
        val typedKey = getKey(key, value) ?: return@withContext
        this@setValue.edit {
            it[typedKey] = value
        }
    }
}
