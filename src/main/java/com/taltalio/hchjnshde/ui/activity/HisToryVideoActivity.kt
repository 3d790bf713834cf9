/*
 * Shows stored video history in a three-column grid with a feed ad and lets the user wipe it.
 * initView reads every SqlVideoBean row from LitePal into videoList. initData builds the adapter
 * and binds the list or the empty layout. The clear button deletes the table and clears videoList.
 * The handler reads both videoList and the lateinit adapter, so initView and initData must both
 * have run before a click.
 */
package com.taltalio.hchjnshde.ui.activity

import android.os.Bundle
import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import com.cybetro.wifiwnmyfhq3by.ad.NewGroMoreFeedAdManager
import com.taltalio.hchjnshde.R
import com.taltalio.hchjnshde.databinding.ActivityHisToryVideoBinding
import com.taltalio.hchjnshde.roombean.SqlVideoBean
import com.taltalio.hchjnshde.ui.adapter.HisToryVideoListAdapter
import com.taltalio.hchjnshde.viewmodel.IndexViewModel
import com.bravanix.ad.mds.utils.AppConfigUtils
import com.ok.common.base.BaseVMActivity
import com.ok.common.ext.toast
import org.litepal.LitePal

class HisToryVideoActivity : BaseVMActivity<IndexViewModel, ActivityHisToryVideoBinding>() {

    private var newGromoreFeedAd: NewGroMoreFeedAdManager? = null
    private var videoList: MutableList<SqlVideoBean>? = null
    /**
     * Assigned only in initData; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var videoListAdapter: HisToryVideoListAdapter

    override fun initView(savedInstanceState: Bundle?) {
        //从数据库读取历史视频记录
        videoList = LitePal.findAll(SqlVideoBean::class.java)
        Log.e("qin","videoList: $videoList")
    }

    override fun initData() {

        if (AppConfigUtils.isMonitorUser()) {
            newGromoreFeedAd =
                NewGroMoreFeedAdManager(this, "YOUR_MONITOR_FEED_AD_ID", mBinding.frameContent)
        } else {
            newGromoreFeedAd =
                NewGroMoreFeedAdManager(this, "YOUR_FEED_AD_ID", mBinding.frameContent)
        }
        newGromoreFeedAd?.loadAd()

        videoListAdapter = HisToryVideoListAdapter()

        mBinding.recyVideoList.layoutManager = GridLayoutManager(this, 3)

        mBinding.recyVideoList.adapter = videoListAdapter

        // A null or empty videoList both lead to the empty layout; only a list with rows is bound.
        if (!videoList.isNullOrEmpty()) {
            videoListAdapter.setList(videoList)

        } else {
            videoListAdapter.setEmptyView(R.layout.layout_empty)
        }

    }
    override fun initListener() {

        mBinding.imgBack.setOnClickListener {
            finish()
        }
        mBinding.btnSelectType.setOnClickListener {
            // With rows present, all SqlVideoBean records are deleted, the shared list is cleared
            // and rebound, and the empty layout is shown. Otherwise only a toast appears.
            if (videoList!!.isNotEmpty()) {

                LitePal.deleteAll(SqlVideoBean::class.java)
                videoList?.clear()
                videoListAdapter.setList(videoList)
                videoListAdapter.setEmptyView(R.layout.layout_empty)
            } else {
                toast("暂无记录可以删除")
            }
        }
    }
}
