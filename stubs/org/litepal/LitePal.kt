/* Stand-in for LitePal (not served by any registry here): each table is one JSON file of rows in
 * the app's private files (litepal/<class name>.json), not a SQLite database. */
package org.litepal

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.io.File

object LitePal {
    private val gson = Gson()
    private lateinit var context: Context

    @JvmStatic
    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    private fun table(clazz: Class<*>) = File(context.filesDir, "litepal/${clazz.name}.json")

    @Synchronized
    private fun rows(clazz: Class<*>): JsonArray =
        table(clazz).takeIf { it.exists() }?.let { JsonParser.parseString(it.readText()).asJsonArray } ?: JsonArray()

    @JvmStatic
    fun <T> findAll(modelClass: Class<T>): MutableList<T> = rows(modelClass).mapTo(ArrayList()) { gson.fromJson(it, modelClass) }

    @JvmStatic
    @Synchronized
    fun deleteAll(modelClass: Class<*>): Int {
        val count = rows(modelClass).size()
        table(modelClass).delete()
        return count
    }

    @Synchronized
    internal fun insert(row: Any): Boolean {
        val all = rows(row.javaClass).apply { add(gson.toJsonTree(row)) }
        table(row.javaClass).apply { parentFile?.mkdirs() }.writeText(all.toString())
        return true
    }
}
