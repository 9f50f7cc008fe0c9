/*
 * Supplies three identifiers: an install ID and a random ID, both UUIDs, and a device ID read from
 * ANDROID_ID. Each getter checks an in-memory AtomicReference, then DataStore, and only generates
 * and persists a new value when both are empty, so a value survives restarts once written. The
 * Sync variants block the calling thread on the suspend versions.
 */
package app.datastore

import android.annotation.SuppressLint
import android.app.ContextProvider
import android.provider.Settings
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.runBlocking

object DeviceIdFactory {
    private const val keyInstallId = "key_install_id"
    private const val keyDid = "key_did"

    private const val keyRandomDid = "key_random_did"

    // 内存级缓存（最快获取，避免 DataStore IPC/文件读）
    private val installIdCache = AtomicReference("")
    private val didCache = AtomicReference("")
    private val randomDidCache = AtomicReference("")

    suspend fun getInstallId(): String {
        // 1. 优先查内存缓存（O(1)）
        installIdCache.get().takeIf { it.isNotEmpty() }?.let { return it }

        // 2. 查 DataStore
        var id = DataStoreHelper.getString(ContextProvider.get(), keyInstallId, "")
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString()
            DataStoreHelper.setString(ContextProvider.get(), keyInstallId, id)
        }

        // 3. 更新内存缓存
        installIdCache.set(id)
        return id
    }

    /**
     * runBlocking holds the calling thread until the DataStore read and any first-time write
     * complete.
     */
    fun getInstallIdSync(): String = runBlocking {
        return@runBlocking getInstallId()
    }

    suspend fun getRandomDid(): String {
        // 1. 优先查内存缓存（O(1)）
        randomDidCache.get().takeIf { it.isNotEmpty() }?.let { return it }

        // 2. 查 DataStore（命中时直接返回，不写入内存缓存）
        val stored = DataStoreHelper.getString(ContextProvider.get(), keyRandomDid, "")
        if (stored.isNotEmpty()) {
            return stored
        }

        // 3. 生成新 ID，先更新内存缓存再持久化
        val id = UUID.randomUUID().toString()
        randomDidCache.set(id)
        DataStoreHelper.setString(ContextProvider.get(), keyRandomDid, id)
        return id
    }

    /**
     * Overwrites both cache and DataStore, so later getRandomDid calls return this new value
     * instead of the previously stored one.
     */
    suspend fun resetRandomDid() {
        val id = UUID.randomUUID().toString()
        randomDidCache.set(id)
        DataStoreHelper.setString(ContextProvider.get(), keyRandomDid, id)
    }

    @SuppressLint("HardwareIds")
    suspend fun getDid(): String {
        // 1. 优先查内存缓存（O(1)）
        didCache.get().takeIf { it.isNotEmpty() }?.let { return it }

        // 2. 查 DataStore
        var did = DataStoreHelper.getString(ContextProvider.get(), keyDid, "")

        // 3. DataStore 无缓存 → 重新获取设备ID
        if (did.isEmpty()) {
            // If reading ANDROID_ID throws, a random UUID is stored in its place and returned by
            // every later call until DataStore is cleared.
            did = try {
                Settings.Secure.getString(
                    ContextProvider.get().contentResolver,
                    Settings.Secure.ANDROID_ID
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                UUID.randomUUID().toString()
            }
            // 存入 DataStore（持久化）
            DataStoreHelper.setString(ContextProvider.get(), keyDid, did)
        }

        // 4. 更新内存缓存（最终结果）
        didCache.set(did)
        return did
    }

    /**
     * Blocks the calling thread the same way getInstallIdSync does.
     */
    fun getDidSync(): String = runBlocking {
        return@runBlocking getDid()
    }
}
