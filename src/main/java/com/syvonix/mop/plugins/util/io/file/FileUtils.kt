/*
 * Small file and time helpers for the plugins.
 */
package com.syvonix.mop.plugins.util.io.file

import java.io.File
import java.text.DateFormat
import java.util.Date

object FileUtils {
    /**
     * True when the folder exists or was made.
     */
    fun createOrExistsDir(path: String): Boolean {
        val dir = File(path)
        return if (dir.exists()) dir.isDirectory else dir.mkdirs()
    }

    fun getNowString(format: DateFormat): String = format.format(Date())
}
