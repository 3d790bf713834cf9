/*
 * Binds each AlbumBean to a row showing its name, how many of its photos are chosen against its
 * total, and a check icon taken from the album's own flag.
 */
package com.taltalio.hchjnshde.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.taltalio.hchjnshde.R
import com.taltalio.hchjnshde.bean.AlbumBean

/** An album row: its check state, name and "(selected/total)" photo count. */
class AlbumListAdapter : BaseQuickAdapter<AlbumBean, BaseViewHolder>(R.layout.item_album_list) {
    override fun convert(holder: BaseViewHolder, item: AlbumBean) {
        // A null list counts as empty, so the label reads (0/0); with 2 of 5 photos chosen it
        // reads (2/5).
        val photos = item.list ?: emptyList()
        holder.setText(R.id.txt_album_name, item.name)
            .setText(R.id.txt_album_count, "(${photos.count { it.isSelected }}/${photos.size})")
            .setImageResource(R.id.img_album_check, if (item.isSelected) R.drawable.ic_check else R.drawable.ic_uncheck)
    }
}
