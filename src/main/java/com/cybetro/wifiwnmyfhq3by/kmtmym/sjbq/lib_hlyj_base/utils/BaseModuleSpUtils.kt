/*
 * Wraps one private SharedPreferences file with typed getters and setters. Writes use apply, so
 * they take effect in memory at once and reach disk asynchronously. The store is looked up through
 * BaseApplication on every access, so nothing here works before BaseApplication.onCreate has run.
 */
package com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils

import android.content.Context
import android.content.SharedPreferences
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.BaseApplication
import org.json.JSONArray

/**
 * The app's one preferences store. BaseAdSpUtils and SpUtils read and write the same store, so a
 * value written through any of the three is seen by all.
 */
object BaseModuleSpUtils {
    private const val STORE_NAME = "app_store"

    @JvmStatic
    fun getInstance() = this

    private val sp: SharedPreferences
        get() = BaseApplication.getInstance().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE)

    /**
     * The elvis operator covers the platform's nullable return, so callers always get a non-null
     * string.
     */
    fun getString(key: String, default: String = ""): String = sp.getString(key, default) ?: default

    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()

    fun getInt(key: String, default: Int = 0): Int = sp.getInt(key, default)

    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun getBoolean(key: String, default: Boolean = false): Boolean = sp.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun getLong(key: String, default: Long = 0L): Long = sp.getLong(key, default)

    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    /**
     * A list is stored as JSON array text: [a, b] becomes ["a","b"].
     */
    fun putStringList(key: String, list: List<String>) = putString(key, JSONArray(list).toString())

    fun getStringList(key: String): List<String> {
        // A missing key reads as "[]" and gives an empty list. A stored value that is not a JSON
        // array makes JSONArray throw JSONException.
        val array = JSONArray(getString(key, "[]"))
        return List(array.length()) { array.getString(it) }
    }
}
