/*
 * Shows a single non-focusable, non-cancelable text popup near the top of a given activity, and
 * removes it again. The singleton keeps the current dialog in one field, so each new show first
 * dismisses the previous popup. A failure during setup also clears that field. removeSafeDialog
 * can be called at any time, including when nothing is shown.
 */
package com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.PixelFormat
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.kmtmym.sjbq.lib_hlyj_base.R

object SafeDialogUtils {
    private var dialog: Dialog? = null

    fun showSafeDialog(activity: Activity, message: String,packageName: String) {
        // 避免全局弹窗出现在当前包名的界面
        val activityName = activity.javaClass.name
        // Skips any activity whose class name begins with packageName, so screens in that package
        // never get the popup.
        if (activityName.startsWith(packageName)) return  // 过滤当前包名页面

        if (activity.isFinishing || activity.isDestroyed) return

        removeSafeDialog() // 确保不会重复显示

        try {
            val newDialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar).apply {
                setContentView(R.layout.custom_bottom_view) // 设置固定布局

                // 获取弹窗窗口并设置参数
                window?.apply {
                    val params = WindowManager.LayoutParams().apply {
                        width = WindowManager.LayoutParams.WRAP_CONTENT // 设置宽度为自适应
                        height = WindowManager.LayoutParams.WRAP_CONTENT // 设置高度为自适应
                        gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL // 设置显示在顶部居中
                        y = 200 // 设置距离顶部的高度
                        // Because the popup takes no focus, key events keep going to the activity
                        // behind it.
                        flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 不获取焦点
                        format = PixelFormat.TRANSLUCENT // 支持透明
                    }
                    attributes = params
                }

                // 直接获取控件并设置内容
                val customTextView: TextView? = findViewById(R.id.customText)
                customTextView?.text = message // 设置自定义内容

                setCancelable(false) // 不允许点击取消
                show()
            }
            dialog = newDialog
            Log.d("SafeDialog", "Dialog shown in: ${activity.javaClass.name}")
        } catch (e: Exception) {
            Log.e("SafeDialog", "Failed to show dialog: ${e.message}")
            removeSafeDialog()
        }
    }

    fun removeSafeDialog() {
        try {
            dialog?.dismiss()
        } catch (e: Exception) {
            Log.e("SafeDialog", "Error dismissing dialog: ${e.message}")
        } finally {
            // The field is cleared even if dismiss throws, so the stale dialog is not dismissed
            // again on the next call.
            dialog = null
        }
    }
}
