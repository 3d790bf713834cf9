/*
 * Lists stored history pictures in a three-column grid under a feed ad and lets the user delete
 * them all. initView reads every SqlPhotoBean row through LitePal into photoList. initData fills
 * the adapter from that list or shows the empty layout. The clear button deletes the table and
 * empties the same list. Because photoList is shared by loading and clearing, initView has to run
 * before initData and before any click.
 */
package com.taltalio.hchjnshde.ui.activity

import android.os.Bundle
import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import com.cybetro.wifiwnmyfhq3by.ad.NewGroMoreFeedAdManager
import com.taltalio.hchjnshde.R
import com.taltalio.hchjnshde.databinding.ActivityHisToryPictrueBinding
import com.taltalio.hchjnshde.roombean.SqlPhotoBean
import com.taltalio.hchjnshde.ui.adapter.HisToryPhotoListAdapter
import com.taltalio.hchjnshde.utils.GridSpacingItemDecoration
import com.taltalio.hchjnshde.viewmodel.IndexViewModel
import com.bravanix.ad.mds.utils.AppConfigUtils
import com.ok.common.base.BaseVMActivity
import com.ok.common.ext.toast
import org.litepal.LitePal

class HisToryPictrueActivity : BaseVMActivity<IndexViewModel, ActivityHisToryPictrueBinding>() {

    private var newGromoreFeedAd: NewGroMoreFeedAdManager? = null
    private var photoAdapter: HisToryPhotoListAdapter? = null
    /**
     * Holds the rows read at start; it is cleared in place after a delete, so the adapter is
     * handed this same, now empty list.
     */
    private var photoList: MutableList<SqlPhotoBean>? = null

    override fun initView(savedInstanceState: Bundle?) {

        //从数据库读取历史图片记录
        photoList = LitePal.findAll(SqlPhotoBean::class.java)

    }

    override fun initData() {

        // Monitor users get the monitor feed ID, everyone else the regular one.
        if (AppConfigUtils.isMonitorUser()) {
            newGromoreFeedAd =
                NewGroMoreFeedAdManager(this, "YOUR_MONITOR_FEED_AD_ID", mBinding.frameContent)
        } else {
            newGromoreFeedAd =
                NewGroMoreFeedAdManager(this, "YOUR_FEED_AD_ID", mBinding.frameContent)
        }
        newGromoreFeedAd?.loadAd()

        photoAdapter = HisToryPhotoListAdapter()

        mBinding.recyPhotoList.layoutManager = GridLayoutManager(this, 3)

        // RecyclerView keeps every decoration added, so this must run only once per list.
        mBinding.recyPhotoList.addItemDecoration(
            GridSpacingItemDecoration(
                spanCount = 3,
                spacing = 20,
                includeEdge =true
            )
        )
        mBinding.recyPhotoList.adapter = photoAdapter

        // Only a non-empty result is handed to setList. With zero rows the grid shows layout_empty
        // instead.
        if (photoList!!.isNotEmpty()) {
            Log.d("qin", "qin: $photoList")
            photoAdapter?.setList(photoList)

        } else {
            photoAdapter?.setEmptyView(R.layout.layout_empty)
        }


    }

    override fun initListener() {

        mBinding.imgBack.setOnClickListener {
            finish()
        }
        mBinding.btnSelectType.setOnClickListener {
            if (photoList!!.isNotEmpty()) {

                // The database rows go first, then the in-memory list. Reapplying the list and the
                // empty view makes the grid match the now-empty table.
                LitePal.deleteAll(SqlPhotoBean::class.java)
                photoList?.clear()
                photoAdapter?.setList(photoList)
                photoAdapter?.setEmptyView(R.layout.layout_empty)
            } else {
                // With nothing to clear, the table is left untouched and only a toast appears.
                toast("没有图片可以清除哦")
            }
        }
    }
}
