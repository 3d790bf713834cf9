/*
 * Binds saved audio history rows to a name and a readable file size.
 */
package com.taltalio.hchjnshde.ui.adapter

import android.text.format.Formatter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.taltalio.hchjnshde.R
import com.taltalio.hchjnshde.roombean.SqlAudioBean

class HisToryAudioListAdapter : BaseQuickAdapter<SqlAudioBean, BaseViewHolder>(R.layout.item_history_audio) {
    override fun convert(holder: BaseViewHolder, item: SqlAudioBean) {
        // size is stored in bytes and formatted on each bind with the row's context, so the unit
        // shown follows the device's settings.
        holder.setText(R.id.txt_audio_name, item.name)
            .setText(R.id.txt_audio_size, Formatter.formatFileSize(holder.itemView.context, item.size))
    }
}
