/*
 * Shows sent-photo history rows in the shared photo cell, with the name and the image filled in by
 * bindMediaRow.
 */
package com.taltalio.hchjnshde.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.taltalio.hchjnshde.R
import com.taltalio.hchjnshde.roombean.SqlPhotoBean

class HisToryPhotoListAdapter : BaseQuickAdapter<SqlPhotoBean, BaseViewHolder>(R.layout.item_photo) {
    /**
     * The name shown is the stored name, not one taken from the path.
     */
    override fun convert(holder: BaseViewHolder, item: SqlPhotoBean) = bindMediaRow(holder, item.name, item.path)
}
