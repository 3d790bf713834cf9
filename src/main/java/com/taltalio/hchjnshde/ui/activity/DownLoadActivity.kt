/*
 * Shows a download page for the app: it sets the title, loads the resource string for the current
 * build channel into the QR-code image with Glide, stores the int 18 under "ocode" and starts a
 * feed ad in the content frame. BaseVMActivity is expected to call initView, initData and
 * initListener. initData writes to imgQrCode and frameContent, so the binding must already exist
 * when it runs.
 */
package com.taltalio.hchjnshde.ui.activity

import android.os.Bundle
import com.bumptech.glide.Glide
import com.cybetro.wifiwnmyfhq3by.ad.NewGroMoreFeedAdManager
import com.taltalio.hchjnshde.R
import com.taltalio.hchjnshde.databinding.ActivityDownLoadBinding
import com.taltalio.hchjnshde.utils.AppUtil
import com.taltalio.hchjnshde.utils.SpUtils
import com.taltalio.hchjnshde.viewmodel.IndexViewModel
import com.bravanix.ad.mds.utils.BaseAdSpUtils
import com.ok.common.base.BaseVMActivity

class DownLoadActivity : BaseVMActivity<IndexViewModel, ActivityDownLoadBinding>() {

    /**
     * Built and loaded once in initData and kept in a field so the manager stays reachable for as
     * long as the activity is.
     */
    private var newGromoreFeedAd: NewGroMoreFeedAdManager? = null

    override fun initView(savedInstanceState: Bundle?) {
        mBinding.tvTitle.text = "下载应用"
    }
    override fun initData() {

        // Each known channel name picks its own string resource as the Glide load source,
        // centre-cropped into imgQrCode. A channel not listed, e.g. "samsung", matches no branch,
        // so the image keeps whatever the layout gave it.
        when (AppUtil.getChannel()) {
            "huawei" ->
            {
                Glide.with(this)
                    .load(resources.getString(R.string.apk_down_uri_huawei))
                    .centerCrop()
                    .into(mBinding.imgQrCode)

            }
            "xiaomi" ->
            {
                Glide.with(this)
                    .load(resources.getString(R.string.apk_down_uri_xiaomi))
                    .centerCrop()
                    .into(mBinding.imgQrCode)

            }
            "yingyongbao" ->
            {
                Glide.with(this)
                    .load(resources.getString(R.string.apk_down_uri_yingyongbao))
                    .centerCrop()
                    .into(mBinding.imgQrCode)

            }
            "oppo" ->
            {
                Glide.with(this)
                    .load(resources.getString(R.string.apk_down_uri_oppo))
                    .centerCrop()
                    .into(mBinding.imgQrCode)

            }
            "vivo" ->
            {
                Glide.with(this)
                    .load(resources.getString(R.string.apk_down_uri_vivo))
                    .centerCrop()
                    .into(mBinding.imgQrCode)

            }
            "baidu" ->
            {
                Glide.with(this)
                    .load(resources.getString(R.string.apk_down_uri_baidu))
                    .centerCrop()
                    .into(mBinding.imgQrCode)

            }
        }
        // This is written on every initData run, so the stored value is 18 after any visit to this
        // page.
        SpUtils.getInstance().putInt("ocode",18)

        // Only the exact string "0" under "isMonitor" in the ad preferences selects the monitor
        // feed ID. Any other value, including an absent one, falls to the regular ID.
        if (BaseAdSpUtils.getInstance().getString("isMonitor") == "0") {
            newGromoreFeedAd = NewGroMoreFeedAdManager(this, "YOUR_MONITOR_FEED_AD_ID", mBinding.frameContent)}
        else
        {
            newGromoreFeedAd = NewGroMoreFeedAdManager(this, "YOUR_FEED_AD_ID", mBinding.frameContent)
        }
        // Both branches assign the manager, so loading always starts here and the ad fills
        // frameContent.
        newGromoreFeedAd?.loadAd()

    }

    override fun initListener() {
        super.initListener()
        // The back control only closes this activity and leaves the task below it in place.
        mBinding.back.setOnClickListener {
            finish()
        }

    }

}
