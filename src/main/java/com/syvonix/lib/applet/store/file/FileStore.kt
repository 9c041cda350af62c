/*
 * Persists a list of entities in one file named data, one encrypted JSON line per entity. save
 * rewrites the whole file, append adds a single line, and load decrypts and parses each non-blank
 * line. upsert, remove and delete(entities) read everything, edit the list by idOf, then save it
 * back. Subclasses supply idOf and fromJson.
 */
package com.syvonix.lib.applet.store.file

import android.content.Context
import android.util.Log

internal abstract class FileStore<T>(context: Context): BaseStore<List<T>>(context) {
    private val fileName = "data"

    override fun fileNameOf(entity: List<T>): String {
        return fileName
    }

    open fun append(entity: T) {
        val f = file(fileName)
        prepare(f)
        val json = gson().toJson(entity)
        f.appendText("${encrypt(json)}\n")
    }

    open fun delete() {
        delete(fileName)
    }

    open fun loadAll(): List<T>? {
       return load(fileName)
    }

    /**
     * 更新或插入一条记录
     * @param entity T
     */
    fun upsert(entity: T) {
        // Any entry with the same id is dropped and the new one is added last, so an update moves
        // the entity to the end. Example: upsert a2 into [a1, b1] gives [b1, a2].
        loadAll().orEmpty().toMutableList().run {
            this.removeAll { idOf(it) == idOf(entity) }
            this.add(entity)
            this
        }.let {
            save(it)
        }
    }

    fun remove(id: String) {
        loadAll().orEmpty().toMutableList().run {
            this.removeAll { idOf(it) == id }
            this
        }.let {
            save(it)
        }
    }

    fun delete(entities: List<T>) {
        loadAll().orEmpty().toMutableList().run {
            this.removeAll { entity ->
                entities.map {
                    idOf(it)
                }.contains(idOf(entity))
            }
            this
        }.let {
            save(it)
        }
    }

    abstract fun idOf(entity: T): String

    abstract fun fromJson(content: String): T

    override fun load(id: String): List<T>? {
        val data = file(id)
        // A missing file returns null rather than an empty list.
        if (!data.exists()) return null
        return data.readLines()
            .filter { it.isNotBlank() }
            .mapNotNull { fromJson(decrypt(it)) }
    }

     override fun parse(content: String): List<T> {
        return content.split("\n").filter { it.isNotEmpty() }.mapNotNull { fromJson(it) }
    }

    open fun encode(entity: T): String {
        return gson().toJson(entity)
    }

    open fun save(entity: List<T>) {
        val f = file(fileNameOf(entity))
         prepare(f)
        val data = entity.joinToString("\n") {
            encrypt(encode(it))
        }
        // The trailing newline lets a later append start on its own line.
        f.writeText("$data\n")
        Log.d("FileStore", "save ${f.absolutePath} $data")
    }


    override fun serialize(entity: List<T>): String {
        return entity.joinToString("\n") {
            gson().toJson(it)
        }
    }
}
