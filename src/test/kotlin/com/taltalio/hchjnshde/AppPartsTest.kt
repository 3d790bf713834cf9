/*
 * Robolectric checks of three parts: how AppListSendAdapter draws a row for each mix of counts,
 * loading and permission state; how SpUtils flags put with a timeout expire; and how
 * GdtInterstitialActivity wraps a Context. The wrapper passes system services through and adds
 * FLAG_ACTIVITY_NEW_TASK only when the wrapped context is not an Activity.
 */
package com.taltalio.hchjnshde

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taltalio.hchjnshde.bean.AppSendListBean
import com.taltalio.hchjnshde.ui.activity.GdtInterstitialActivity
import com.taltalio.hchjnshde.ui.activity.ReceiverScanActivity
import com.taltalio.hchjnshde.ui.adapter.AppListSendAdapter
import com.taltalio.hchjnshde.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppPartsTest {
    @Test
    fun theSendAdapterShowsEachTypesCountsSizeAndPermissionState() {
        // ReceiverScanActivity only hosts the list; its content is replaced by the RecyclerView.
        val screen = launch(ReceiverScanActivity::class.java).get()
        val adapter = AppListSendAdapter()
        val list = RecyclerView(screen).apply { layoutManager = LinearLayoutManager(screen); this.adapter = adapter }
        screen.setContentView(list)
        adapter.setList(listOf(
            AppSendListBean("图片", totalFileNumber = 5, currentFileNumber = 2, fileSize = "00", isHavePermission = true, isSelected = true),
            AppSendListBean("应用", isHavePermission = true, isLoading = true),
            AppSendListBean("联系人", totalFileNumber = 12, isHavePermission = true),
            AppSendListBean("视频", isHavePermission = false),
            AppSendListBean("音乐", fileSize = "12MB", isHavePermission = true)
        ))
        // Idling lets the RecyclerView lay out, so a view holder exists for every position.
        idle()
        fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView
        fun text(position: Int, id: Int) = row(position).findViewById<TextView>(id).text.toString()
        fun shown(position: Int, id: Int) = row(position).findViewById<View>(id).visibility == View.VISIBLE

        // A fileSize of "00" shows as "0KB", while "12MB" on the last row shows unchanged.
        assertEquals("0KB", text(0, R.id.txt_file_size))
        // Chosen and total read "(2 / 5)" with spaces; a row with only a total, such as 联系人, reads
        // "(12)".
        assertEquals("(2 / 5)", text(0, R.id.txt_file_number))
        assertTrue(shown(0, R.id.img_check) && !shown(0, R.id.img_uncheck))
        // A loading row puts the loading text into the no-permission view and hides the size.
        assertEquals("正在加载中...", text(1, R.id.txt_no_permisson))
        assertTrue(shown(1, R.id.txt_no_permisson) && !shown(1, R.id.txt_file_size))
        assertEquals("(12)", text(2, R.id.txt_file_number))
        // The 联系人 row shows no arrow, no size and no permission button, even with permission held.
        assertFalse(shown(2, R.id.img_applist_next) || shown(2, R.id.txt_file_size) || shown(2, R.id.btn_go_permisson))
        // Without permission, the button and the message show and the size is hidden.
        assertTrue(shown(3, R.id.btn_go_permisson) && shown(3, R.id.txt_no_permisson) && !shown(3, R.id.txt_file_size))
        assertEquals("12MB", text(4, R.id.txt_file_size))
    }

    @Test
    fun aFlagPutWithATimeoutReadsTrueOnlyUntilItExpires() {
        // The default timeout reads true at once; a 20 ms timeout reads false after 50 ms.
        SpUtils.putBooleanWithTimeout("is_used_send", true)
        assertTrue(SpUtils.getBooleanWithTimeoutCheck("is_used_send"))
        SpUtils.putBooleanWithTimeout("is_used_recived", true, 20)
        Thread.sleep(50)
        assertFalse(SpUtils.getBooleanWithTimeoutCheck("is_used_recived"))
        SpUtils.putBoolean("plain", true)
        // putBoolean writes no _expire key, and the flag reads false through the timeout check.
        assertFalse(SpUtils.getBooleanWithTimeoutCheck("plain"))
    }

    @Test
    fun aContextActsAsAnActivityAndNewTaskIsAddedOnlyForANonActivity() {
        // Wrapping the application context: window and audio services are the wrapped context's
        // own, and a started Intent gains FLAG_ACTIVITY_NEW_TASK.
        val wrapper = GdtInterstitialActivity(app)
        assertSame(app.getSystemService(Context.WINDOW_SERVICE), wrapper.windowManager)
        assertSame(app.getSystemService(Context.AUDIO_SERVICE), wrapper.getSystemService(Context.AUDIO_SERVICE))
        wrapper.startActivity(Intent(app, ReceiverScanActivity::class.java))
        assertTrue(nextStarted()!!.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        val activity = launch(ReceiverScanActivity::class.java).get()
        GdtInterstitialActivity(activity).startActivities(arrayOf(Intent(app, ReceiverScanActivity::class.java)))
        // Wrapping an Activity leaves FLAG_ACTIVITY_NEW_TASK off for startActivities.
        assertEquals(0, shadowOf(activity).nextStartedActivity.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
