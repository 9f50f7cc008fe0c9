/*
 * Tests DataStoreHelper persistence under Robolectric. It covers the device id that
 * NativeServicePlugin answers over a DartMessenger, typed values, and null defaults. Before
 * reading, the first two tests clear the in-memory cache under its lock, so the value must come
 * from the backing store rather than from memory.
 */
package app.datastore

import android.provider.Settings
import app.datastore.DataStoreHelper.baseDataStore
import app.flutterplugin.NativeServicePlugin
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataStoreTest {
    @Test
    fun deviceIdIsTheSameTwiceAndStoredUntilClear() {
        val app = RuntimeEnvironment.getApplication()
        // the host's part: the device has an ANDROID_ID
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val messenger = DartMessenger()
        // The plugin is attached to an engine built on this messenger, so callFromDart reaches its
        // handler.
        NativeServicePlugin().onAttachedToEngine(FlutterEngine(app, messenger))
        val first = getDeviceId(messenger)
        val second = getDeviceId(messenger)
        assertTrue(first.isNotEmpty())
        // Two calls answer the same id, so the id is stored once and reused rather than generated
        // again.
        assertEquals(first, second)
        // Clearing the cache under its own lock forces the next read to the store, which shows the
        // id was saved under "key_did".
        synchronized(DataStoreHelper.cache) { DataStoreHelper.cache.clear() }
        assertEquals(first, runBlocking { DataStoreHelper.getString(app, "key_did", "") })
        // put again, then cleared: the getter answers the default
        runBlocking {
            DataStoreHelper.setString(app, "key_did", first)
            // clear removes the value even right after it was set again.
            DataStoreHelper.clear(app)
            assertEquals("", DataStoreHelper.getString(app, "key_did", ""))
        }
    }

    private fun getDeviceId(messenger: DartMessenger): String {
        var answer: Any? = null
        messenger.callFromDart("native_service_plugin", MethodCall("getDeviceId", null), object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            override fun error(code: String?, message: String?, details: Any?) = throw AssertionError("$code $message")
            override fun notImplemented() = throw AssertionError("not implemented")
        })
        // The answer is read right after callFromDart, so the reply must arrive synchronously;
        // otherwise answer is still null and the cast throws.
        return answer as String
    }

    @Test
    fun typedValuesRoundTripThroughTheStore() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        with(DataStoreHelper) {
            app.putValue("count", 7)
            app.putValue("flag", true)
        }
        synchronized(DataStoreHelper.cache) { DataStoreHelper.cache.clear() }
        with(DataStoreHelper) {
            // The Int and the Boolean come back with their types after the cache is cleared.
            assertEquals(7, app.getValue("count", 0))
            assertEquals(true, app.getValue("flag", false))
        }
        app.baseDataStore.setValue("name", "x")
        assertEquals("x", app.baseDataStore.getValue("name", ""))
        // A missing key answers the given default.
        assertEquals("none", app.baseDataStore.getValue("missing", "none"))
    }

    @Test
    fun nullDefaultsAnswerNull() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        with(DataStoreHelper) {
            // With a nullable type and a null default, an unset key answers null both through the
            // helper and through baseDataStore.
            assertNull(app.getValue<String?>("unset", null))
        }
        assertNull(app.baseDataStore.getValue<String?>("unset", null))
    }
}
