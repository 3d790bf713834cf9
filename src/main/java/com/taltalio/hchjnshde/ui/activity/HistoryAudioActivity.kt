/*
 * Lists every SqlAudioBean row stored through LitePal, shows a feed ad in frameContent, and lets
 * the user delete all stored rows. initView reads every row into audioList, and initData and the
 * clear button then use that list with !!, so the rows must be loaded before either runs. Clearing
 * deletes the database rows, empties the in-memory list and refreshes the adapter in one step, so
 * all three stay in step.
 */
package com.taltalio.hchjnshde.ui.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.cybetro.wifiwnmyfhq3by.ad.NewGroMoreFeedAdManager
import com.taltalio.hchjnshde.R
import com.taltalio.hchjnshde.databinding.ActivityHistoryAudioBinding
import com.taltalio.hchjnshde.roombean.SqlAudioBean
import com.taltalio.hchjnshde.ui.adapter.HisToryAudioListAdapter
import com.taltalio.hchjnshde.viewmodel.IndexViewModel
import com.bravanix.ad.mds.utils.AppConfigUtils
import com.ok.common.base.BaseVMActivity
import com.ok.common.ext.toast
import org.litepal.LitePal

class HistoryAudioActivity : BaseVMActivity<IndexViewModel, ActivityHistoryAudioBinding>()  {
    private var audioList: MutableList<SqlAudioBean>? = null
    private lateinit var audioListAdapter: HisToryAudioListAdapter

    private var newGromoreFeedAd: NewGroMoreFeedAdManager? = null

    override fun initView(savedInstanceState: Bundle?) {
        audioList = LitePal.findAll(SqlAudioBean::class.java)
    }

    override fun initData() {
        // Both branches build the same feed ad manager in the same container and differ only in
        // the placement ID, chosen by AppConfigUtils.isMonitorUser.
        if (AppConfigUtils.isMonitorUser()){
            newGromoreFeedAd = NewGroMoreFeedAdManager(
                this, "103827576", mBinding.frameContent
            )
        }else{
            newGromoreFeedAd = NewGroMoreFeedAdManager(
                this, "103455538", mBinding.frameContent
            )
        }

        newGromoreFeedAd?.loadAd()

        audioListAdapter = HisToryAudioListAdapter()
        mBinding.recyAudioList.layoutManager = LinearLayoutManager(this)
        mBinding.recyAudioList.adapter = audioListAdapter

        // An empty table shows layout_empty instead of a blank list.
        if (audioList!!.isNotEmpty()){
            audioListAdapter.setList(audioList)

        }else{
            audioListAdapter.setEmptyView(R.layout.layout_empty)
        }
    }

    override fun initListener() {
        super.initListener()

        mBinding.imgBack.setOnClickListener {
            finish()
        }
        mBinding.btnSelectType.setOnClickListener {
            if (audioList!!.isNotEmpty()){
                // The database rows go first, then the cached list is cleared and handed back to
                // the adapter, so the screen shows the empty view after the wipe.
                LitePal.deleteAll(SqlAudioBean::class.java)
                audioList?.clear()
                audioListAdapter.setList(audioList)
                audioListAdapter.setEmptyView(R.layout.layout_empty)
            }else{
                // With nothing stored, only a toast appears and the database is not touched.
                toast("没有音乐可以清除哦")
            }
        }
    }
}
