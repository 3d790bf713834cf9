/*
 * init scans the MediaStore image table, newest first, and groups the rows by BUCKET_ID into
 * albums, replacing albumInfoList on each call.
 */
package com.taltalio.hchjnshde.viewmodel

import android.content.Context
import android.provider.MediaStore
import com.taltalio.hchjnshde.bean.AlbumBean
import com.taltalio.hchjnshde.bean.PhotoBean
import com.ok.common.base.BaseViewModel

class AlbunListViewModel : BaseViewModel() {
    /** The device's picture albums, each with its photos, in the order they were first met. */
    val albumInfoList = ArrayList<AlbumBean>()

    fun init(context: Context) {
        // Clearing first makes a repeated init replace the list rather than append to it.
        albumInfoList.clear()
        // LinkedHashMap keeps insertion order, so albums appear in the order of their newest
        // photo.
        val albums = LinkedHashMap<Long, AlbumBean>()
        // Cursor indexes below follow this order: 0 id, 1 bucket id, 2 bucket name, 3 file path, 4
        // size.
        val projection = arrayOf(
            MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE
        )
        context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val bucketId = cursor.getLong(1)
                // The first row of a bucket creates its album and sets its name; a null name
                // becomes an empty string.
                val album = albums.getOrPut(bucketId) { AlbumBean(bucketId, cursor.getString(2) ?: "", 0, ArrayList()) }
                // The cast holds because every album here is created with an ArrayList.
                val photos = album.list as ArrayList<PhotoBean>
                photos.add(PhotoBean(cursor.getLong(0), cursor.getString(3) ?: "", cursor.getLong(4)))
                // photoCount is reset to the list size after each add, so it ends equal to the
                // album's photo count.
                album.photoCount = photos.size
            }
        }
        albumInfoList.addAll(albums.values)
    }
}
