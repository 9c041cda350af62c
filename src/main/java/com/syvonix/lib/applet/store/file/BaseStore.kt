/*
 * Base of the file stores: each store keeps its files in the folder path() under the app's files
 * dir. Content is encrypted with AES-GCM under a key made once per app and kept in
 * SharedPreferences; the output is Base64 without line breaks, so one entity stays one line.
 */
package com.syvonix.lib.applet.store.file

import android.content.Context
import com.google.gson.Gson
import java.io.File
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

internal abstract class BaseStore<T>(protected val context: Context) {
    private val gson = Gson()

    private val key by lazy {
        val prefs = context.getSharedPreferences("fin_applet_store", Context.MODE_PRIVATE)
        val saved = prefs.getString("key", null)
        val bytes = if (saved != null) Base64.getDecoder().decode(saved) else ByteArray(16).also {
            SecureRandom().nextBytes(it)
            prefs.edit().putString("key", Base64.getEncoder().encodeToString(it)).commit()
        }
        SecretKeySpec(bytes, "AES")
    }

    open fun path(): String = ""

    fun file(name: String): File = File(context.filesDir, "${path()}/$name")

    fun prepare(file: File) {
        file.parentFile?.mkdirs()
    }

    fun gson(): Gson = gson

    fun encrypt(text: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return Base64.getEncoder().encodeToString(cipher.iv + cipher.doFinal(text.toByteArray()))
    }

    fun decrypt(text: String): String {
        val bytes = Base64.getDecoder().decode(text)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, bytes, 0, IV_SIZE))
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE))
    }

    open fun delete(id: String) {
        file(id).delete()
    }

    abstract fun load(id: String): T?

    abstract fun fileNameOf(entity: T): String

    abstract fun parse(content: String): T

    abstract fun serialize(entity: T): String

    companion object {
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_SIZE = 12
    }
}
