/*
 * One button asks for all of RECEIVE_PERMISSIONS at once. Only a full grant opens
 * ReceiverScanActivity and closes this screen. A denial shows a toast and leaves the user here to
 * try again.
 */
package com.taltalio.hchjnshde.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.taltalio.hchjnshde.databinding.ActivityReciverGetPermissonBinding
import com.taltalio.hchjnshde.viewmodel.IndexViewModel
import com.ok.common.base.BaseVMActivity
import com.ok.common.ext.toast

/** Asks for the permissions that receiving needs (those IndexFragment checks), then opens scanning. */
class ReciverGetPermissonActivity : BaseVMActivity<IndexViewModel, ActivityReciverGetPermissonBinding>() {
    /**
     * Nothing to set up before the listeners.
     */
    override fun initView(savedInstanceState: Bundle?) {}

    override fun initListener() {
        mBinding.imgBack.setOnClickListener { finish() }
        mBinding.btnGetPermission.setOnClickListener {
            XXPermissions.with(this).permission(*RECEIVE_PERMISSIONS).request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    // A partial grant neither opens scanning nor closes this screen.
                    if (!all) return
                    startActivity(Intent(this@ReciverGetPermissonActivity, ReceiverScanActivity::class.java))
                    // Finishing after the start keeps this screen out of the back stack, so back
                    // from scanning does not return here.
                    finish()
                }

                // The toast shows on any denial, whether or not never is set.
                override fun onDenied(permissions: List<String>, never: Boolean) = toast("需要全部权限才能接收")
            })
        }
    }

    companion object {
        /**
         * Built once when the companion loads. From Android 13 it holds the three READ_MEDIA
         * permissions, before that READ_EXTERNAL_STORAGE, and in both cases the call-log and
         * contacts write permissions, so 5 or 3 entries.
         */
        val RECEIVE_PERMISSIONS: Array<String> =
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"
            ) else arrayOf("android.permission.READ_EXTERNAL_STORAGE")) +
                arrayOf("android.permission.WRITE_CALL_LOG", "android.permission.WRITE_CONTACTS")
    }
}
