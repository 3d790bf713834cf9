/*
 * Builds one row per entry of TYPES when the screen starts. Each row records whether its
 * permissions are held and, only when they are, a count and a formatted size read from the device.
 * A tap on a row flips its chosen flag if its permission is held. The permission button asks for
 * that row's permissions and, on a full grant, rebuilds the row in place through row. The arrow on
 * the 图片 row starts AlbumListActivity, and onActivityResult writes the chosen albums' photo total
 * back into that row. permissionsOf and uriOf map each type string to what row needs.
 */
package com.taltalio.hchjnshde.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.CallLog
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Telephony
import android.text.format.Formatter
import androidx.recyclerview.widget.LinearLayoutManager
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.taltalio.hchjnshde.R
import com.taltalio.hchjnshde.bean.AlbumBean
import com.taltalio.hchjnshde.bean.AppSendListBean
import com.taltalio.hchjnshde.databinding.ActivityAppSendListBinding
import com.taltalio.hchjnshde.ui.adapter.AppListSendAdapter
import com.taltalio.hchjnshde.viewmodel.IndexViewModel
import com.ok.common.base.BaseVMActivity
import java.io.File

/**
 * The send list: a row per kind of data with the device's count and size, whether its permission
 * is held, and whether it is chosen. A tap chooses a row; the picture row's arrow opens the albums.
 */
class AppSendListActivity : BaseVMActivity<IndexViewModel, ActivityAppSendListBinding>() {
    /**
     * One adapter for the whole screen; its data list is indexed by position in TYPES order, and
     * both listeners and onActivityResult read and replace entries in it.
     */
    private val adapter = AppListSendAdapter()

    override fun initView(savedInstanceState: Bundle?) {
        mBinding.recyAppList.layoutManager = LinearLayoutManager(this)
        mBinding.recyAppList.adapter = adapter
    }

    /**
     * Rows follow TYPES order, and later replacements reuse the same position, so position i
     * always holds TYPES[i].
     */
    override fun initData() {
        adapter.setList(TYPES.map { row(it) })
    }

    override fun initListener() {
        mBinding.imgBack.setOnClickListener { finish() }
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data[position]
            // Rows without their permission ignore taps, so a row can only become chosen once its
            // permission is held.
            if (item.isHavePermission) {
                item.isSelected = !item.isSelected
                adapter.notifyItemChanged(position)
            }
        }
        // Child clicks reach the listener below only for the ids registered here.
        adapter.addChildClickViewIds(R.id.btn_go_permisson, R.id.img_applist_next)
        adapter.setOnItemChildClickListener { _, view, position ->
            val type = adapter.data[position].fileTypeName
            // Any other registered child, the arrow, falls to the else branch, and only the 图片 row
            // acts on it.
            if (view.id == R.id.btn_go_permisson) {
                XXPermissions.with(this).permission(*permissionsOf(type)).request(object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String>, all: Boolean) {
                        // A partial grant leaves the row as it was.
                        if (!all) return
                        // row re-reads the permission state and the counts, and the new bean
                        // replaces the old one, so state kept only on the old bean is not carried
                        // over.
                        adapter.data[position] = row(type)
                        adapter.notifyItemChanged(position)
                    }
                })
            } else if (type == "图片") {
                startActivityForResult(Intent(this, AlbumListActivity::class.java), REQUEST_ALBUMS)
            }
        }
    }

    /** The albums chosen in AlbumListActivity (result 1005) set the picture row's chosen count. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 1005 answering this request counts; a cancel or any other code leaves
        // the picture row unchanged.
        if (requestCode != REQUEST_ALBUMS || resultCode != 1005) return
        // A missing Intent or a missing list also ends here.
        val albums = data?.getParcelableArrayListExtra<AlbumBean>("selectedAlbums") ?: return
        val position = adapter.data.indexOfFirst { it.fileTypeName == "图片" }
        adapter.data[position].apply {
            // The sum of each album's photoCount, for example 3 + 4 = 7; no albums, or only empty
            // ones, give 0 and unchoose the row.
            currentFileNumber = albums.sumOf { it.photoCount }
            isSelected = currentFileNumber > 0
        }
        adapter.notifyItemChanged(position)
    }

    private fun row(type: String): AppSendListBean {
        // The permission is checked first, so no query runs for a row whose permission is missing.
        val bean = AppSendListBean(type, isHavePermission = XXPermissions.isGranted(this, *permissionsOf(type)))
        if (bean.isHavePermission) {
            // 应用 counts installed packages. The three media types also sum file sizes. Contacts,
            // call log and SMS give a row count with 0 bytes.
            val (count, bytes) = if (type == "应用") installedApps() else query(uriOf(type), type in MEDIA_TYPES)
            bean.totalFileNumber = count
            // Bytes become a readable size string here, so the bean holds text, not a number.
            bean.fileSize = Formatter.formatFileSize(this, bytes)
        }
        return bean
    }

    private fun installedApps(): Pair<Int, Long> {
        // Only apps without FLAG_SYSTEM count; the infix and binds tighter than ==, so this reads
        // (flags and FLAG_SYSTEM) == 0.
        val apps = packageManager.getInstalledApplications(0).filter { it.flags and android.content.pm.ApplicationInfo.FLAG_SYSTEM == 0 }
        // Size is the length of each app's sourceDir file only; the other files an app owns are
        // not added.
        return apps.size to apps.sumOf { File(it.sourceDir ?: "").length() }
    }

    /** The number of rows behind the uri and, for media, the sum of their sizes. */
    private fun query(uri: Uri, withSize: Boolean): Pair<Int, Long> {
        // A null projection requests all columns and is used only for counting; for media, SIZE is
        // the only column and is read at index 0.
        val projection = if (withSize) arrayOf(MediaStore.MediaColumns.SIZE) else null
        // use closes the cursor; a null cursor gives 0 rows and 0 bytes.
        return contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            var bytes = 0L
            // When withSize is false the loop is skipped, so non-media rows rely on cursor.count
            // alone.
            while (withSize && cursor.moveToNext()) bytes += cursor.getLong(0)
            // cursor.count is the total number of rows whatever the cursor's position after the
            // loop.
            cursor.count to bytes
        } ?: (0 to 0L)
    }

    companion object {
        /**
         * The request code matched in onActivityResult.
         */
        const val REQUEST_ALBUMS = 1004
        /**
         * The order of rows on screen. Every string here is mapped by permissionsOf and uriOf, and
         * 应用 is special-cased in row.
         */
        val TYPES = listOf("图片", "视频", "音乐", "应用", "联系人", "通话记录", "短信")
        private val MEDIA_TYPES = setOf("图片", "视频", "音乐")

        fun permissionsOf(type: String): Array<String> {
            // From Android 13 (TIRAMISU) each media type needs its own READ_MEDIA permission;
            // older releases use READ_EXTERNAL_STORAGE for all three.
            val newMedia = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            val storage = "android.permission.READ_EXTERNAL_STORAGE"
            return when (type) {
                "图片" -> arrayOf(if (newMedia) "android.permission.READ_MEDIA_IMAGES" else storage)
                "视频" -> arrayOf(if (newMedia) "android.permission.READ_MEDIA_VIDEO" else storage)
                "音乐" -> arrayOf(if (newMedia) "android.permission.READ_MEDIA_AUDIO" else storage)
                "联系人" -> arrayOf("android.permission.READ_CONTACTS")
                "通话记录" -> arrayOf("android.permission.READ_CALL_LOG")
                "短信" -> arrayOf("android.permission.READ_SMS")
                else -> emptyArray()
            }
        }

        /**
         * Called only for types other than 应用; any type not listed falls through to the SMS uri.
         */
        private fun uriOf(type: String): Uri = when (type) {
            "图片" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            "视频" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            "音乐" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            "联系人" -> ContactsContract.Contacts.CONTENT_URI
            "通话记录" -> CallLog.Calls.CONTENT_URI
            else -> Telephony.Sms.CONTENT_URI
        }
    }
}
