/*
 * Adds an in-memory copy of the list to a FileStore: save fills it, delete and append drop it, and
 * load serves it before reading from disk.
 */
package com.syvonix.lib.applet.store.file

import android.content.Context

internal abstract class CachedListStore<T>(context: Context): FileStore<T>(context) {
    private var cache: List<T>? = null
    override fun delete(id: String) {
        cache = null
        super.delete(id)
    }

    override fun append(entity: T) {
        cache = null
        super.append(entity)
    }

    override fun save(entity: List<T>) {
        cache = entity
        super.save(entity)
    }

    override fun load(id: String): List<T>? {
        return cache ?: super.load(id).apply {
            cache = this
        }
    }
}
