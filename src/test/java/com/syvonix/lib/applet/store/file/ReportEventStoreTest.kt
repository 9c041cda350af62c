/*
 * Checks the file stores on the Robolectric application: ReportEventStore writes one encrypted
 * line per event, loads them back only under the same URL and edits the list through add, upsert,
 * remove and delete. EventCache checks that a CachedListStore keeps serving its in-memory copy
 * until delete or append.
 */
package com.syvonix.lib.applet.store.file

import android.content.Context
import com.syvonix.lib.applet.db.entity.ReportEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReportEventStoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val a = ReportEvent("a", "open")
    private val b = ReportEvent("b", "click")
    private val c = ReportEvent("c", "close")

    /**
     * A minimal CachedListStore with its own folder, id and JSON parsing; every instance shares
     * one file, which the last test relies on.
     */
    private class EventCache(context: Context) : CachedListStore<ReportEvent>(context) {
        override fun path() = "/cache"
        override fun idOf(entity: ReportEvent) = entity.id
        override fun fromJson(content: String): ReportEvent = gson().fromJson(content, ReportEvent::class.java)
    }

    @Test
    fun savedEventsLoadBackEncryptedOneLineEach() {
        val store = ReportEventStore(context, "https://api.example.com/report")
        store.save(listOf(a, b))
        // Empty lines are filtered so a trailing newline does not count as an entry.
        val lines = store.file("data").readLines().filter { it.isNotEmpty() }
        assertEquals(2, lines.size)
        // Neither the payload text nor a JSON opening brace may appear, since each line is
        // encrypted.
        assertFalse(lines.any { it.contains("open") || it.startsWith("{") })
        assertEquals(listOf(a, b), ReportEventStore(context, "https://api.example.com/report").loadAll())
        // A store for another URL finds nothing, and returns null rather than an empty list.
        assertNull(ReportEventStore(context, "https://other.example.com").loadAll())
    }

    @Test
    fun addUpsertRemoveAndDeleteEditTheList() {
        val store = ReportEventStore(context, "events")
        store.save(listOf(a, b))
        store.add(c)
        assertEquals(listOf(a, b, c), store.loadAll())
        store.upsert(a.copy(payload = "again"))
        // Upserting an existing id moves it to the end with its new payload: a, b, c becomes b, c,
        // a2.
        assertEquals(listOf(b, c, a.copy(payload = "again")), store.loadAll())
        store.remove("b")
        store.delete(listOf(c))
        // load("data") is expected to give the whole list, like loadAll.
        assertEquals(listOf(a.copy(payload = "again")), store.load("data"))
        store.delete()
        assertFalse(store.file("data").exists())
        assertNull(store.loadAll())
    }

    @Test
    fun cachedListStoreServesItsCopyUntilDeleteOrAppend() {
        val cache = EventCache(context)
        cache.save(listOf(a))
        // Another instance writes b to the shared file, yet cache still returns its copy, a.
        EventCache(context).save(listOf(b))
        assertEquals(listOf(a), cache.loadAll())
        cache.delete()
        // After delete, cache reads the file again and sees c.
        EventCache(context).save(listOf(c))
        assertEquals(listOf(c), cache.loadAll())
        // Append is expected to update both the file and the cached copy, giving c then a.
        cache.append(a)
        assertEquals(listOf(c, a), cache.loadAll())
    }
}
