/*
 * Shows received-photo history rows in the same photo cell as the sent history, with bindMediaRow
 * filling the name and the image.
 */
package com.taltalio.hchjnshde.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.taltalio.hchjnshde.R
import com.taltalio.hchjnshde.roombean.SqReceivedlPhotoBean

class HisToryReceivedPhotoListAdapter : BaseQuickAdapter<SqReceivedlPhotoBean, BaseViewHolder>(R.layout.item_photo) {
    /**
     * The name comes from the stored row; the image is loaded from the stored path.
     */
    override fun convert(holder: BaseViewHolder, item: SqReceivedlPhotoBean) = bindMediaRow(holder, item.name, item.path)
}
