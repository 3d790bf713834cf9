/*
 * Shows the photos passed in the launching Intent as a three-column grid. A tap flips a photo's
 * isSelected flag, and confirm hands the whole list back. The caller reads the choice from each
 * PhotoBean's flag rather than from a filtered list, and matches the result to an album by
 * albumId.
 */
package com.taltalio.hchjnshde.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.taltalio.hchjnshde.R
import com.taltalio.hchjnshde.bean.PhotoBean
import com.taltalio.hchjnshde.databinding.ActivityPhotoListBinding
import com.taltalio.hchjnshde.ui.adapter.bindMediaRow
import com.taltalio.hchjnshde.viewmodel.IndexViewModel
import com.ok.common.base.BaseVMActivity

/**
 * The photos of one album ("albumId", "photoList"); a tap toggles a photo, confirm returns
 * RESULT_OK with every photo and its choice ("selectedPhotos") and the album id.
 */
class PhotoListActivity : BaseVMActivity<IndexViewModel, ActivityPhotoListBinding>() {
    private val adapter = PhotoListAdapter()

    override fun initView(savedInstanceState: Bundle?) {
        // Three columns, matching the grid of item_photo cells that bindMediaRow fills.
        mBinding.recyPhotoList.layoutManager = GridLayoutManager(this, 3)
        mBinding.recyPhotoList.adapter = adapter
    }

    override fun initData() {
        adapter.setList(intent.getParcelableArrayListExtra<PhotoBean>("photoList"))
    }

    override fun initListener() {
        mBinding.imgBack.setOnClickListener { finish() }
        adapter.setOnItemClickListener { _, _, position ->
            adapter.data[position].isSelected = !adapter.data[position].isSelected
            adapter.notifyItemChanged(position)
        }
        mBinding.btnConfirm.setOnClickListener {
            // ArrayList(adapter.data) copies the list, so every photo goes back, chosen or not; -1
            // is passed on if the screen was started without albumId.
            setResult(Activity.RESULT_OK, Intent()
                .putParcelableArrayListExtra("selectedPhotos", ArrayList(adapter.data))
                .putExtra("albumId", intent.getLongExtra("albumId", -1)))
            finish()
        }
    }

    class PhotoListAdapter : BaseQuickAdapter<PhotoBean, BaseViewHolder>(R.layout.item_photo) {
        override fun convert(holder: BaseViewHolder, item: PhotoBean) {
            // The name shown is the part of the path after the last '/'; a path with no '/' is
            // shown whole.
            bindMediaRow(holder, item.path.substringAfterLast('/'), item.path)
            // The check icon is set from isSelected on each bind, so notifyItemChanged after a
            // flip redraws it.
            holder.setImageResource(R.id.img_photo_check, if (item.isSelected) R.drawable.ic_check else R.drawable.ic_uncheck)
        }
    }
}
