/*
 * Stores the report events for one API URL under a path of their own, one encrypted JSON line per
 * event, and keeps an event count alongside.
 */
package com.syvonix.lib.applet.store.file

import android.content.Context
import com.syvonix.lib.applet.db.entity.ReportEvent

internal class ReportEventStore(
    context: Context,
    private val apiUrl: String
): FileStore<ReportEvent>(context)  {

    /**
     * Null means the count is unknown. add only increments a count that save or load has already
     * set, and delete resets it to null.
     */
    private var count: Int? = null
    override fun path(): String {
        return "/reportevent/$apiUrl"
    }

    fun add(entity: ReportEvent) {
        count = count?.plus(1)
        super.append(entity)
    }

    override fun delete(id: String) {
        count = null
        super.delete(id)
    }

    override fun save(entity: List<ReportEvent>) {
        count = entity.size
        super.save(entity)
    }

    /**
     * upsert and remove match events by this id.
     */
    override fun idOf(entity: ReportEvent): String = entity.id

    override fun fromJson(content: String): ReportEvent = gson().fromJson(content, ReportEvent::class.java)

    override fun load(id: String): List<ReportEvent>? {
        return super.load(id).apply {
            count = this?.size
        }
    }
}
