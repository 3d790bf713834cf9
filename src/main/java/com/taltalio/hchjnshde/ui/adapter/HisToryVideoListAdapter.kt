package com.taltalio.hchjnshde.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.taltalio.hchjnshde.R
import com.taltalio.hchjnshde.roombean.SqlVideoBean

class HisToryVideoListAdapter : BaseQuickAdapter<SqlVideoBean, BaseViewHolder>(R.layout.item_photo) {
    override fun convert(holder: BaseViewHolder, item: SqlVideoBean) = bindMediaRow(holder, item.name, item.path)
}

/** A grid cell of the history screens: the file's picture (or video frame) and its name. */
internal fun bindMediaRow(holder: BaseViewHolder, name: String, path: String) {
    holder.setText(R.id.txt_photo_name, name)
    Glide.with(holder.itemView).load(path).centerCrop().into(holder.getView<ImageView>(R.id.img_photo))
}
