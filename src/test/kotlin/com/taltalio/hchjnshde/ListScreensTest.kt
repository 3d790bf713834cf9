/*
 * Tests the send list, the album and photo pickers and the history screens against fake device
 * data. DeviceProvider serves fixed rows for MediaStore and contacts uris from a static map;
 * provide fills that map and then registers a provider under the uri's authority, so the app's
 * queries get MatrixCursors built from those rows. History screens read LitePal tables, so tests
 * save rows first and check both the adapter and the table after clearing. Results between screens
 * are handed over with receiveResult, because the started activity is never run.
 */
package com.taltalio.hchjnshde

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravanix.ad.mds.GMAds
import com.chad.library.adapter.base.BaseQuickAdapter
import com.taltalio.hchjnshde.bean.AlbumBean
import com.taltalio.hchjnshde.bean.PhotoBean
import com.taltalio.hchjnshde.roombean.SqReceivedlPhotoBean
import com.taltalio.hchjnshde.roombean.SqlAudioBean
import com.taltalio.hchjnshde.roombean.SqlPhotoBean
import com.taltalio.hchjnshde.roombean.SqlVideoBean
import com.taltalio.hchjnshde.ui.activity.AlbumListActivity
import com.taltalio.hchjnshde.ui.activity.AppSendListActivity
import com.taltalio.hchjnshde.ui.activity.HisToryPictrueActivity
import com.taltalio.hchjnshde.ui.activity.HisToryRecivedPictrueActivity
import com.taltalio.hchjnshde.ui.activity.HisToryVideoActivity
import com.taltalio.hchjnshde.ui.activity.HistoryAudioActivity
import com.taltalio.hchjnshde.ui.activity.PhotoListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ListScreensTest {
    /** Answers each query of a uri with fixed rows, as the device's own providers would. */
    class DeviceProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Builds a fresh cursor for every query, so each caller reads and closes its own.
         * Projection, selection, args and order are ignored, and a uri with no entry gives null.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? =
            tables[uri]?.let { (columns, rows) -> MatrixCursor(columns).apply { rows.forEach { addRow(it) } } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            /**
             * The map is static because Robolectric creates the provider instance itself, and the
             * test has no handle on that instance to pass it rows.
             */
            val tables = HashMap<Uri, Pair<Array<String>, List<Array<Any?>>>>()
        }
    }

    /**
     * The rows are stored before the provider is created, so its very first query already sees
     * them.
     */
    private fun provide(uri: Uri, columns: Array<String>, vararg rows: Array<Any?>) {
        DeviceProvider.tables[uri] = columns to rows.toList()
        Robolectric.buildContentProvider(DeviceProvider::class.java).create(uri.authority)
    }

    /** Photos as MediaStore lists them: id, album (bucket) id, album name, path, size. */
    private fun devicePhotos(vararg rows: Array<Any?>) = provide(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("_id", "bucket_id", "bucket_display_name", "_data", "_size"), *rows
    )

    /**
     * Gives a row in devicePhotos column order: id, bucket id, album name, a path built from the
     * id (photo 3 becomes /sdcard/DCIM/3.jpg) and a size of 1000 bytes.
     */
    private fun photo(id: Long, bucket: Long, album: String) = arrayOf<Any?>(id, bucket, album, "/sdcard/DCIM/$id.jpg", 1000L)

    /**
     * Works only for rows that are laid out; findViewHolderForAdapterPosition returns null for a
     * position off screen, and the !! then throws.
     */
    private fun Activity.row(recycler: Int, position: Int): View =
        findViewById<RecyclerView>(recycler).findViewHolderForAdapterPosition(position)!!.itemView

    private fun Activity.label(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theSendListShowsARowPerTypeAndThePictureRowTakesTheChosenAlbums() {
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_CONTACTS")
        // The three image sizes add up to 1024 + 2048 + 1024 = 4096 bytes, which the row must show
        // as 4.10 kB, that is 4.096 rounded to two decimals. The two contacts rows must show as
        // (2) on row 4.
        provide(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("_size"), arrayOf(1024L), arrayOf(2048L), arrayOf(1024L))
        provide(ContactsContract.Contacts.CONTENT_URI, arrayOf("_id"), arrayOf(1L), arrayOf(2L))
        val screen = launch(AppSendListActivity::class.java).get()
        val rows = (screen.findViewById<RecyclerView>(R.id.recy_app_list).adapter as BaseQuickAdapter<*, *>).data
        assertEquals(AppSendListActivity.TYPES.size, rows.size)
        assertEquals("(0 / 3)", screen.row(R.id.recy_app_list, 0).findViewById<TextView>(R.id.txt_file_number).text.toString())
        assertEquals("4.10 kB", screen.row(R.id.recy_app_list, 0).findViewById<TextView>(R.id.txt_file_size).text.toString())
        // Row 1's permission is not among those granted above, so its permission button is
        // expected to be visible.
        assertEquals(View.VISIBLE, screen.row(R.id.recy_app_list, 1).findViewById<View>(R.id.btn_go_permisson).visibility)
        assertEquals("(2)", screen.row(R.id.recy_app_list, 4).findViewById<TextView>(R.id.txt_file_number).text.toString())

        // A tap on the picture row checks it, and its arrow opens the album picker. The faked
        // result with code 1005 carries albums of 2 and 1 photos, which must turn the count into
        // (3 / 3).
        screen.row(R.id.recy_app_list, 0).performClick()
        idle()
        assertEquals(View.VISIBLE, screen.row(R.id.recy_app_list, 0).findViewById<View>(R.id.img_check).visibility)
        screen.row(R.id.recy_app_list, 0).findViewById<View>(R.id.img_applist_next).performClick()
        val open = awaitStarted(AlbumListActivity::class.java, timeoutMs = 1_000)
        val albums = arrayListOf(AlbumBean(1, "Camera", 2, null), AlbumBean(2, "Screens", 1, null))
        shadowOf(screen).receiveResult(open, 1005, Intent().putParcelableArrayListExtra("selectedAlbums", albums))
        idle()
        assertEquals("(3 / 3)", screen.row(R.id.recy_app_list, 0).findViewById<TextView>(R.id.txt_file_number).text.toString())
    }

    @Test
    fun albumsAreChosenWholeOrPhotoByPhotoAndReturnedWithResult1005() {
        // Two photos in bucket 10 and one in bucket 20 give two albums, listed in the order they
        // are first seen.
        devicePhotos(photo(1, 10, "Camera"), photo(2, 10, "Camera"), photo(3, 20, "Screens"))
        val screen = launch(AlbumListActivity::class.java).get()
        assertEquals(listOf("Camera", "Screens"), screen.albumListAdapter.data.map { it.name })

        // Confirming with nothing chosen must show the toast.
        screen.click(R.id.btn_appinfo_send)
        assertEquals("至少选择一张照片", ShadowToast.getTextOfLatestToast())
        // The select button switches between all three photos chosen and none, and its own label
        // changes with it.
        screen.click(R.id.btn_select_type)
        idleUntil("count") { screen.label(R.id.btn_appinfo_send) == "确认(3/3)" }
        assertEquals("取消全选", screen.label(R.id.btn_select_type))
        screen.click(R.id.btn_select_type)
        idleUntil("count") { screen.label(R.id.btn_appinfo_send) == "确认(0/3)" }
        // Tapping album 0 chooses it whole, so its 2 photos give 2/3.
        screen.row(R.id.recy_album_list, 0).findViewById<View>(R.id.fl_album_click).performClick()
        assertEquals("确认(2/3)", screen.label(R.id.btn_appinfo_send))

        // Album 1's more arrow opens the photo list with bucket id 20; returning photo 3 as
        // selected adds 1, for 3/3.
        screen.row(R.id.recy_album_list, 1).findViewById<View>(R.id.img_album_more).performClick()
        val details = awaitStarted(PhotoListActivity::class.java, timeoutMs = 1_000)
        assertEquals(20L, details.getLongExtra("albumId", 0))
        val chosen = arrayListOf(PhotoBean(3, "/sdcard/DCIM/3.jpg", 1000L, true))
        shadowOf(screen).receiveResult(details, Activity.RESULT_OK, Intent().putExtra("albumId", 20L).putParcelableArrayListExtra("selectedPhotos", chosen))
        assertEquals("确认(3/3)", screen.label(R.id.btn_appinfo_send))

        // The returned albums carry the bucket id and the chosen count: 10 with 2 and 20 with 1.
        screen.click(R.id.btn_appinfo_send)
        assertEquals(1005, shadowOf(screen).resultCode)
        val sent = shadowOf(screen).resultIntent.getParcelableArrayListExtra<AlbumBean>("selectedAlbums")!!
        assertEquals(listOf(10L to 2, 20L to 1), sent.map { it.id to it.photoCount })
    }

    @Test
    fun theFirstScrollOfTheAlbumsAsksForOneInterstitial() {
        TestBackend.reset()
        clearAdCache()
        // Twenty albums of one photo each make the list tall enough to scroll.
        devicePhotos(*Array(20) { photo(it.toLong(), it.toLong(), "Album $it") })
        val screen = launch(AlbumListActivity::class.java).get()
        primeAds(screen)
        // The listener is set after priming, so it records only events from this point on.
        val global = RecordingListener().also { GMAds.setupLoadListener(it) }
        val scroll = screen.findViewById<NestedScrollView>(R.id.nested_scroll_view)
        scroll.scrollTo(0, 300)
        idleUntil("interstitial") { global.events.contains("close") }
        // A further scroll and an album tap after the close must not ask again, so after 2 s there
        // must be exactly one show.
        scroll.scrollTo(0, 600)
        screen.row(R.id.recy_album_list, 0).findViewById<View>(R.id.fl_album_click).performClick()
        idle(2000)
        assertEquals(1, global.events.count { it == "show" })
    }

    @Test
    fun thePhotoListTogglesAPhotoAndReturnsThemWithTheAlbumId() {
        // Both photos start unselected, and tapping row 1 toggles the second one; the returned
        // list keeps both photos with only that one marked.
        val photos = arrayListOf(PhotoBean(1, "/sdcard/1.jpg", 10), PhotoBean(2, "/sdcard/2.jpg", 10))
        val intent = Intent(app, PhotoListActivity::class.java).putExtra("albumId", 7L).putParcelableArrayListExtra("photoList", photos)
        val screen = launch(PhotoListActivity::class.java, intent).get()
        screen.row(R.id.recy_photo_list, 1).performClick()
        screen.click(R.id.btn_confirm)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(7L, shadowOf(screen).resultIntent.getLongExtra("albumId", 0))
        val back = shadowOf(screen).resultIntent.getParcelableArrayListExtra<PhotoBean>("selectedPhotos")!!
        assertEquals(listOf(false, true), back.map { it.isSelected })
    }

    /**
     * Shared check: the screen lists the given number of rows, the clear button empties the
     * LitePal table, and the adapter switches to its empty view.
     */
    private fun <T : Activity> assertHistoryClears(clazz: Class<T>, recycler: Int, table: Class<*>, rows: Int) {
        val screen = launch(clazz).get()
        val list = screen.findViewById<RecyclerView>(recycler)
        assertEquals(rows, list.adapter!!.itemCount)
        screen.click(R.id.btn_select_type)
        assertEquals(0, LitePal.findAll(table).size)
        assertTrue((list.adapter as BaseQuickAdapter<*, *>).hasEmptyView())
    }

    @Test
    fun pictureHistoryShowsItsRowsInAGridAndClearEmptiesTableAndScreen() {
        repeat(2) { SqlPhotoBean("p$it.jpg", "/sdcard/p$it.jpg", 10).save() }
        assertHistoryClears(HisToryPictrueActivity::class.java, R.id.recy_photo_list, SqlPhotoBean::class.java, 2)
        // The picture history must lay its rows out in a three-column grid.
        assertEquals(3, (launch(HisToryPictrueActivity::class.java).get().findViewById<RecyclerView>(R.id.recy_photo_list)
            .layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun clearingAnEmptyHistoryOnlyToasts() {
        val screen = launch(HisToryPictrueActivity::class.java).get()
        assertTrue((screen.findViewById<RecyclerView>(R.id.recy_photo_list).adapter as BaseQuickAdapter<*, *>).hasEmptyView())
        // The row is saved after launch, so the screen still shows as empty. Clearing must then
        // only toast and leave that row in the table.
        SqlPhotoBean("late.jpg", "/sdcard/late.jpg", 10).save()
        screen.click(R.id.btn_select_type)
        assertEquals("没有图片可以清除哦", ShadowToast.getTextOfLatestToast())
        assertEquals(1, LitePal.findAll(SqlPhotoBean::class.java).size)
    }

    @Test
    fun receivedPictureHistoryShowsAndClears() {
        repeat(3) { SqReceivedlPhotoBean("r$it.jpg", "/sdcard/r$it.jpg", 10).save() }
        assertHistoryClears(HisToryRecivedPictrueActivity::class.java, R.id.recy_photo_list, SqReceivedlPhotoBean::class.java, 3)
    }

    @Test
    fun videoHistoryShowsAndClears() {
        SqlVideoBean("v.mp4", "/sdcard/v.mp4", 10).save()
        assertHistoryClears(HisToryVideoActivity::class.java, R.id.recy_video_list, SqlVideoBean::class.java, 1)
    }

    @Test
    fun audioHistoryShowsAListAndClears() {
        repeat(2) { SqlAudioBean("s$it.mp3", "/sdcard/s$it.mp3", 2048).save() }
        val screen = launch(HistoryAudioActivity::class.java).get()
        assertEquals("s0.mp3", screen.row(R.id.recy_audio_list, 0).findViewById<TextView>(R.id.txt_audio_name).text.toString())
        // The first screen is finished before the shared check launches another one over the same
        // table.
        screen.finish()
        assertHistoryClears(HistoryAudioActivity::class.java, R.id.recy_audio_list, SqlAudioBean::class.java, 2)
    }
}
