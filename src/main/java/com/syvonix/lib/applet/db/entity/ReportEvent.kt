/*
 * One report event waiting to be sent, kept by ReportEventStore under its id.
 */
package com.syvonix.lib.applet.db.entity

data class ReportEvent(
    val id: String,
    val payload: String = ""
)
