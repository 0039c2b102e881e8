/*
 * Handles cache misses for an app id by loading its stored config row from the owner's database.
 * When a row exists, the owner parses its payload and stores the result, and the loader then reads
 * the entry back from the owner's config cache. When no row exists, it returns null. The owner
 * must be initialized before its manager's database is read, so that call comes first.
 */
package app.config

import cache.BaseCache
import checks.Assert
import com.google.android.gms.internal.measurement.E_2
import store.EntryMap
import sync.Lock

class ConfigCacheLoader(@JvmField val owner: AppSession) : BaseCache(20) {
    override fun loadEntry(key: Any?): Any? {
        // A null or non-String key throws here, before any check or database access runs.
        val appId = key as String
        Assert.checkNotEmpty(appId)
        owner.ensureInitialized()
        Assert.checkNotEmpty(appId)
        val database = owner.manager.database
        ComponentChecks.checkInitialized(database)
        val dbConfig = database.loadConfig(appId)
        val config = if (dbConfig == null) null else run {
            val logger = (owner.host as ServiceHost).logger
            ServiceHost.checkComponent(logger)
            logger.debug.log(appId, "Populate EES config from database on cache miss. appId")
            val sdkConfig = owner.parseConfig(dbConfig.payload as ByteArray?, appId)
            owner.storeConfig(appId, sdkConfig)
            // Copy the cached entries under the cache's lock, then look up the app id
            val cache = owner.configCache
            val entries = synchronized(cache.lock as Lock) {
                val entrySet = (cache.entryMap as EntryMap).map.entries
                val snapshot = LinkedHashMap<Any?, Any?>(entrySet.size)
                for ((entryKey, entryValue) in (cache.entryMap as EntryMap).map.entries) {
                    snapshot[entryKey] = entryValue
                }
                snapshot
            }
            // This yields null if storeConfig put nothing under appId in configCache. A value of
            // another type throws ClassCastException.
            entries[appId] as E_2?
        }
        return config
    }
}
