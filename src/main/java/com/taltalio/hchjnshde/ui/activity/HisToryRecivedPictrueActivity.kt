/*
 * Shows received-picture history in a three-column grid with a feed ad above it, and clears it on
 * request. initView loads all SqReceivedlPhotoBean rows from LitePal into photoList. initData
 * attaches the grid and either binds that list or shows the empty layout. The clear handler
 * removes the table contents and the same in-memory list. All three steps share photoList, so the
 * load in initView must come first.
 */
package com.taltalio.hchjnshde.ui.activity

import android.os.Bundle
import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import com.cybetro.wifiwnmyfhq3by.ad.NewGroMoreFeedAdManager
import com.taltalio.hchjnshde.R
import com.taltalio.hchjnshde.databinding.ActivityHisToryRecivedPictrueBinding
import com.taltalio.hchjnshde.roombean.SqReceivedlPhotoBean
import com.taltalio.hchjnshde.ui.adapter.HisToryReceivedPhotoListAdapter
import com.taltalio.hchjnshde.utils.GridSpacingItemDecoration
import com.taltalio.hchjnshde.viewmodel.IndexViewModel
import com.bravanix.ad.mds.utils.AppConfigUtils
import com.ok.common.base.BaseVMActivity
import com.ok.common.ext.toast
import org.litepal.LitePal

class HisToryRecivedPictrueActivity : BaseVMActivity<IndexViewModel, ActivityHisToryRecivedPictrueBinding>() {

    private var newGromoreFeedAd: NewGroMoreFeedAdManager? = null
    private var photoAdapter: HisToryReceivedPhotoListAdapter? = null
    /**
     * This is the single copy of received rows that is shown and later cleared, so the adapter and
     * the handler always see the same data.
     */
    private var photoList: MutableList<SqReceivedlPhotoBean>? = null

    override fun initView(savedInstanceState: Bundle?) {

        //从数据库读取历史接收图片记录
        photoList = LitePal.findAll(SqReceivedlPhotoBean::class.java)

    }

    override fun initData() {

        // AppConfigUtils decides the ad ID: the monitor ID for monitor users, the regular ID
        // otherwise.
        if (AppConfigUtils.isMonitorUser()) {
            newGromoreFeedAd =
                NewGroMoreFeedAdManager(this, "YOUR_MONITOR_FEED_AD_ID", mBinding.frameContent)
        } else {
            newGromoreFeedAd =
                NewGroMoreFeedAdManager(this, "YOUR_FEED_AD_ID", mBinding.frameContent)
        }
        newGromoreFeedAd?.loadAd()

        photoAdapter = HisToryReceivedPhotoListAdapter()

        mBinding.recyPhotoList.layoutManager = GridLayoutManager(this, 3)

        // Three spans with spacing 20 and includeEdge set. Adding the decoration again would stack
        // a second one on the same RecyclerView.
        mBinding.recyPhotoList.addItemDecoration(
            GridSpacingItemDecoration(
                spanCount = 3,
                spacing = 20,
                includeEdge =true
            )
        )
        mBinding.recyPhotoList.adapter = photoAdapter

        // An empty table, e.g. before any picture was received, leaves the adapter unset and shows
        // layout_empty.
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

                // The delete runs before the list is cleared, so the screen empties only after the
                // stored rows are gone.
                LitePal.deleteAll(SqReceivedlPhotoBean::class.java)
                photoList?.clear()
                photoAdapter?.setList(photoList)
                photoAdapter?.setEmptyView(R.layout.layout_empty)
            } else {
                // When photoList is already empty, no delete is issued and the user just sees a
                // toast.
                toast("没有图片可以清除哦")
            }
        }
    }
}
