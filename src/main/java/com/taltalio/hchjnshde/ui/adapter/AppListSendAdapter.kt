/*
 * Binds each AppSendListBean to a row for choosing what to send: its category name, a selection
 * mark, a file count and, depending on category and permission, a size, a loading prompt, a
 * permission button or a forward arrow. convert first writes shared defaults, then a when on the
 * category name overrides views for that case. setFileSize normalises the size text for the
 * categories that show one. Rows are recycled by BaseQuickAdapter, so each visibility a branch
 * relies on is set on every bind, not left over from an earlier item.
 */
package com.taltalio.hchjnshde.ui.adapter

import android.util.Log
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.taltalio.hchjnshde.R
import com.taltalio.hchjnshde.bean.AppSendListBean

class AppListSendAdapter : BaseQuickAdapter<AppSendListBean, BaseViewHolder>(R.layout.item_applist_send) {

    /**
     * Defaults are written before the when, so a branch only changes what differs; a category name
     * matching no branch keeps just those defaults.
     */
    override fun convert(holder: BaseViewHolder, item: AppSendListBean) {
        holder.setText(R.id.txt_file_typename, item.fileTypeName)
        // Exactly one check image shows. Both are set in each branch because a reused row may
        // still carry the other state. This library's setVisible hides with INVISIBLE, so hidden
        // views keep their layout space.
        if (item.isSelected) {
            holder.setVisible(R.id.img_check, true)
            holder.setVisible(R.id.img_uncheck, false)
        } else {
            holder.setVisible(R.id.img_check, false)
            holder.setVisible(R.id.img_uncheck, true)
        }
        holder.setVisible(R.id.txt_file_size, true)
        // The arrow is hidden and the prompt says "未授权" unless a branch below shows or reuses them.
        holder.setVisible(R.id.img_applist_next, false)
        holder.setText(R.id.txt_no_permisson, "未授权")
        // Shows progress as current over total; for example currentFileNumber 3 and
        // totalFileNumber 10 give "(3 / 10)". The contact, call log and SMS branches replace this
        // text later.
        holder.setText(
            R.id.txt_file_number, "(${item.currentFileNumber} / ${item.totalFileNumber})"
        )
        // Matching is on the exact category text, so the names put into fileTypeName must equal
        // these literals for a branch to run.
        when (item.fileTypeName) {
            "图片" -> {
                if (item.isHavePermission) {
                    holder.setVisible(R.id.img_applist_next, true)
                    holder.setVisible(R.id.txt_file_size, true)
                    holder.setVisible(R.id.txt_no_permisson, false)
                    holder.setVisible(R.id.btn_go_permisson, false)
                    setFileSize(holder, item)
                } else {
                    holder.setVisible(R.id.btn_go_permisson, true)
                    holder.setVisible(R.id.txt_no_permisson, true)
                    holder.setVisible(R.id.txt_file_size, false)
                }
            }
            "应用" -> {
                if (item.isHavePermission) {
                    holder.setVisible(R.id.img_applist_next, true)
                    holder.setVisible(R.id.btn_go_permisson, false)
                    holder.setVisible(R.id.txt_no_permisson, false)
                    // Only reached with permission granted. txt_no_permisson, hidden just above,
                    // is shown again to carry the loading text in place of the size, so a granted
                    // but still loading app list shows no size.
                    if (item.isLoading) {
                        holder.setVisible(R.id.txt_no_permisson, true)
                        holder.setVisible(R.id.txt_file_size, false)
                        holder.setText(R.id.txt_no_permisson, "正在加载中...")
                    } else {
                        Log.e("dev", "adapter加载完成")
                        holder.setVisible(R.id.txt_file_size, true)
                        setFileSize(holder, item)
                        holder.setVisible(R.id.txt_no_permisson, false)
                    }
                } else {
                    holder.setVisible(R.id.txt_file_size, false)
                    holder.setVisible(R.id.btn_go_permisson, true)
                    holder.setVisible(R.id.txt_no_permisson, true)
                }
            }
            "联系人" -> {
                // These three categories never show the arrow or a size; only the permission
                // button and prompt follow isHavePermission.
                holder.setVisible(R.id.img_applist_next, false)
                if (item.isHavePermission) {
                    holder.setVisible(R.id.txt_file_size, false)
                    holder.setVisible(R.id.btn_go_permisson, false)
                    holder.setVisible(R.id.txt_no_permisson, false)
                } else {
                    holder.setVisible(R.id.txt_file_size, false)
                    holder.setVisible(R.id.btn_go_permisson, true)
                    holder.setVisible(R.id.txt_no_permisson, true)
                }
                // Overwrites the progress text set before the when with the total alone, e.g.
                // totalFileNumber 42 gives "(42)".
                holder.setText(
                    R.id.txt_file_number, "(${item.totalFileNumber})"
                )
            }
            "视频" -> {
                if (item.isHavePermission) {
                    holder.setVisible(R.id.img_applist_next, true)
                    holder.setVisible(R.id.txt_file_size, true)
                    holder.setVisible(R.id.txt_no_permisson, false)
                    holder.setVisible(R.id.btn_go_permisson, false)
                    setFileSize(holder, item)
                } else {
                    holder.setVisible(R.id.txt_file_size, false)
                    holder.setVisible(R.id.txt_no_permisson, true)
                    holder.setVisible(R.id.btn_go_permisson, true)
                }
            }
            "音乐" -> {
                if (item.isHavePermission) {
                    holder.setVisible(R.id.img_applist_next, true)
                    holder.setVisible(R.id.txt_file_size, true)
                    holder.setVisible(R.id.txt_no_permisson, false)
                    holder.setVisible(R.id.btn_go_permisson, false)
                    setFileSize(holder, item)
                } else {
                    holder.setVisible(R.id.txt_file_size, false)
                    holder.setVisible(R.id.txt_no_permisson, true)
                    holder.setVisible(R.id.btn_go_permisson, true)
                }
            }
            "通话记录" -> {
                holder.setVisible(R.id.img_applist_next, false)
                // Like contacts, call logs have no file size to show.
                if (item.isHavePermission) {
                    holder.setVisible(R.id.txt_file_size, false)
                    holder.setVisible(R.id.btn_go_permisson, false)
                    holder.setVisible(R.id.txt_no_permisson, false)
                } else {
                    holder.setVisible(R.id.txt_file_size, false)
                    holder.setVisible(R.id.btn_go_permisson, true)
                    holder.setVisible(R.id.txt_no_permisson, true)
                }
                holder.setText(
                    R.id.txt_file_number, "(${item.totalFileNumber})"
                )
            }
            "短信" -> {
                holder.setVisible(R.id.img_applist_next, false)
                if (item.isHavePermission) {
                    holder.setVisible(R.id.txt_file_size, false)
                    holder.setVisible(R.id.btn_go_permisson, false)
                    holder.setVisible(R.id.txt_no_permisson, false)
                } else {
                    holder.setVisible(R.id.txt_file_size, false)
                    holder.setVisible(R.id.btn_go_permisson, true)
                    holder.setVisible(R.id.txt_no_permisson, true)
                }
                holder.setText(
                    R.id.txt_file_number, "(${item.totalFileNumber})"
                )
            }
        }
    }

    /**
     * Used by the image, app, video and music branches. A missing or zero size becomes "0KB", and
     * any other fileSize is shown unchanged.
     */
    private fun setFileSize(holder: BaseViewHolder, item: AppSendListBean) {
        var fileSize = item.fileSize
        if (fileSize != null) {
            // toLongOrNull returns null for anything that is not a plain integer. So "0" or "000"
            // become "0KB", "1024" stays "1024" with no unit added, and "3.2MB" is shown as is.
            if (fileSize.toLongOrNull() == 0L) {
                fileSize = "0KB"
            }
        } else {
            fileSize = "0KB"
        }
        holder.setText(R.id.txt_file_size, fileSize)
    }
}
