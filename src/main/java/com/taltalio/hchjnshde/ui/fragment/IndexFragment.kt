/*
 * Runs the home screen of a send and receive flow. Its buttons either open the next activity
 * directly or first request a video ad, and startup runs one of several ad-and-dialog sequences
 * chosen by the stored "app_process" string. Each ad request passes this fragment as
 * IAdViewListener together with an AdLoadListener, so the next step runs in onAdLoadFailed or,
 * when an ad is shown, in onAdClose. type_process is the shared state linking the two: it is set
 * before each request, and onAdShow and onAdClose branch on it. allPermissionsGranted stays false
 * until initView runs.
 */
package com.taltalio.hchjnshde.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.hjq.permissions.XXPermissions
import com.cybetro.wifiwnmyfhq3by.ad.NewGroMoreFeedAdManager
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils.BaseModuleSpUtils
import com.taltalio.hchjnshde.databinding.FragmentIndexBinding
import com.taltalio.hchjnshde.ui.activity.AppSendListActivity
import com.taltalio.hchjnshde.ui.activity.DownLoadActivity
import com.taltalio.hchjnshde.ui.activity.ReceiverScanActivity
import com.taltalio.hchjnshde.ui.activity.ReciverGetPermissonActivity
import com.taltalio.hchjnshde.ui.dialog.FunctionGuideDialog
import com.taltalio.hchjnshde.ui.dialog.UserAgreementDialog
import com.taltalio.hchjnshde.utils.SpUtils
import com.taltalio.hchjnshde.viewmodel.IndexViewModel
import com.bravanix.ad.mds.IAdView
import com.bravanix.ad.mds.IAdViewListener
import com.bravanix.ad.mds.manager.AdManager
import com.bravanix.ad.mds.utils.AppConfigUtils
import com.ok.common.base.BaseVMFragment
import com.ok.common.ext.launch

class IndexFragment : BaseVMFragment<IndexViewModel, FragmentIndexBinding>(), IAdViewListener {

    /**
     * Read once in initData. "0" skips the ads on the send and receive buttons, "1" and "2" pick
     * startup sequences, and null or any other value runs no startup sequence while the buttons
     * still request ads.
     */
    var app_process:String?=null

    /**
     * Labels the ad request in flight so onAdShow and onAdClose can pick the next step; it must be
     * set before each AdManager call. The labels are compared by string equality in several if and
     * when branches, so a changed label must change everywhere it appears.
     */
    var type_process:String?=null

    /**
     * Only assigned in initView and never refreshed in this class, so a grant made later is seen
     * only when initView runs again.
     */
    var allPermissionsGranted :Boolean= false
    override fun initView(savedInstanceState: Bundle?) {
        // On API 33 and up, media access is split into READ_MEDIA_* permissions, so images and
        // video are checked together here. Below that, one READ_EXTERNAL_STORAGE grant satisfies
        // both this check and the audio check.
        val mediaGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            XXPermissions.isGranted(
                requireActivity(), "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")
        } else {
            // Android 12 及以下版本
            XXPermissions.isGranted(requireActivity(), "android.permission.READ_EXTERNAL_STORAGE")
        }
        val audioGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            XXPermissions.isGranted(requireActivity(), "android.permission.READ_MEDIA_AUDIO")
        } else {
            XXPermissions.isGranted(requireActivity(), "android.permission.READ_EXTERNAL_STORAGE")
        }
        // All four results must be true for the receive button to go straight to
        // ReceiverScanActivity instead of ReciverGetPermissonActivity.
        val callLogGranted = XXPermissions.isGranted(requireActivity(), "android.permission.WRITE_CALL_LOG")
        val contactsGranted = XXPermissions.isGranted(requireActivity(), "android.permission.WRITE_CONTACTS")
        allPermissionsGranted = mediaGranted && audioGranted && callLogGranted && contactsGranted
    }

    override fun initListener() {
        super.initListener()
        //开始发送
        mBinding.rvSend.setOnClickListener {
            type_process= "旧机发送"
            // With "0" the list opens at once. Otherwise the list opens from onAdLoadFailed here,
            // or from onAdClose under "旧机发送". Request code 101 identifies the result of
            // AppSendListActivity.
            if (app_process=="0"){
                startActivityForResult(Intent(requireActivity(), AppSendListActivity::class.java), 101)
            }else{
                AdManager.loadVideo(requireActivity(), 16,this@IndexFragment, object : AdManager.AdLoadListener {
                    override fun onAdLoadFailed(ad: IAdView?) {
                        if (!isAdded()) return
                        // The send flag is stored on failure as well, matching what onAdShow
                        // stores when an ad is shown.
                        SpUtils.getInstance().putBooleanWithTimeout("is_used_send", true)
                        startActivityForResult(Intent(requireActivity(), AppSendListActivity::class.java), 101)
                    }
                })
            }
        }

        //开始接收
        mBinding.rvRecevied.setOnClickListener {
            type_process = "新机接收"
            if (app_process=="0"){
                if (allPermissionsGranted){
                    launch(ReceiverScanActivity::class.java)
                }else{
                    launch(ReciverGetPermissonActivity::class.java)

                }

            }else{
                // Both branches load the same video. Only the first records "is_used_recived";
                // both check that the fragment is still attached before going on.
                if (!SpUtils.getInstance().getBooleanWithTimeoutCheck("is_used_recived")){
                    AdManager.loadVideo(requireActivity(), 16,this@IndexFragment, object : AdManager.AdLoadListener {
                        override fun onAdLoadFailed(ad: IAdView?) {
                            if (!isAdded()) return
                            SpUtils.getInstance().putBooleanWithTimeout("is_used_recived", true)
                            if (allPermissionsGranted){
                                launch(ReceiverScanActivity::class.java)
                            }else{
                                launch(ReciverGetPermissonActivity::class.java)
                            }
                        }
                    })
                }else{
                    AdManager.loadVideo(requireActivity(), 16,this@IndexFragment, object : AdManager.AdLoadListener {
                        override fun onAdLoadFailed(ad: IAdView?) {
                            if (!isAdded()) return
                            if (allPermissionsGranted){
                                launch(ReceiverScanActivity::class.java)
                            }else{
                                launch(ReciverGetPermissonActivity::class.java)

                            }
                        }
                    })
                }
            }
        }

        // Opens DownLoadActivity with no ad and no permission check, whatever app_process holds.
        mBinding.rvInstall.setOnClickListener {
            launch(DownLoadActivity::class.java)
        }
    }

    override fun initData() {

        // The feed ad is built before app_process is read, so the startup sequences below find
        // newGromoreFeedAd set. The id string passed depends only on
        // AppConfigUtils.isMonitorUser().
        if (AppConfigUtils.isMonitorUser()) {
            newGromoreFeedAd = NewGroMoreFeedAdManager(requireActivity(), "103827576", mBinding.frameContentIndex)
        } else {
            newGromoreFeedAd = NewGroMoreFeedAdManager(requireActivity(), "103455538", mBinding.frameContentIndex)
        }
        app_process= SpUtils.getInstance().getString("app_process")
        // For example, a stored "2" with is_agreement already true loads the feed ad, and
        // showAgreementDialog then returns without a dialog.
        when(app_process){
            "0"->{
                Log.e("qin", "第一个进程黑名单逻辑"+app_process )

            }
            "1"->{
                app_process_1()
            }
            "2"->{
                app_process_2()
            }
        }
    }

    fun app_process_2() {
        // showAgreementDialog returns at once when already agreed, so the feed ad starts here.
        if (SpUtils.getInstance().getBoolean("is_agreement")){
            newGromoreFeedAd?.loadAd()
        }
        showAgreementDialog()
    }

    /**
     * Sequence for "1": an interstitial, then FunctionGuideDialog, which is shown either from the
     * failure listener here or from onAdClose under "第一次进首页插屏".
     */
    fun app_process_1() {
        type_process = "第一次进首页插屏"
        AdManager.loadChapin(requireActivity(), 16,this@IndexFragment, object : AdManager.AdLoadListener {
            override fun onAdLoadFailed(ad: IAdView?) {
                Log.e("qin", "首页流程1插屏加载失败" )
                // requireActivity throws once the fragment is detached, so attachment is checked
                // before it is called.
                if (!isAdded() || activity == null) return
                showFunctionGuideDialog(requireActivity())
            }
        })

    }

    //展示功能弹窗
    private fun showFunctionGuideDialog(context: Context) {
        if (!isAdded() && isDetached()) return

        // setCancelable(false) leaves the two listener buttons as the way to move on from the
        // dialog.
        val dialog = FunctionGuideDialog(context)
        dialog.setCancelable(false)
        dialog.setOnGuideDialogListener(object:FunctionGuideDialog.onGuideDialogListener{
            // Click path: a video ad, then an interstitial, then the agreement step. onAdClose
            // repeats the same continuation under "功能弹窗点击" and "功能弹窗点击后插屏" when the ads are shown
            // rather than failing.
            override fun btnOnclick() {
                dialog.dismiss()
                type_process= "功能弹窗点击"
                AdManager.loadVideo(requireActivity(), 16,this@IndexFragment, object : AdManager.AdLoadListener {
                    override fun onAdLoadFailed(ad: IAdView?) {
                        if (!isAdded()) return
                        type_process= "功能弹窗点击后插屏"
                        AdManager.loadChapin(requireActivity(), 16,this@IndexFragment, object : AdManager.AdLoadListener {
                            override fun onAdLoadFailed(ad: IAdView?) {
                                if (!isAdded() || activity == null) return

                                // showAgreementDialog returns at once when already agreed, so the
                                // feed ad has to be started here. Otherwise it starts when the
                                // agreement is accepted.
                                if (SpUtils.getInstance().getBoolean("is_agreement")){
                                    newGromoreFeedAd?.loadAd()
                                }
                                showAgreementDialog()
                            }
                        })
                    }
                })

            }

            // Close path: it skips the video and requests only an interstitial. With app_process
            // "1" it ends at the agreement step; with any other value it loads the feed ad without
            // the agreement step.
            override fun btnOnclose() {
                dialog.dismiss()
                type_process= "功能弹窗关闭广告"
                //请求插屏
                AdManager.loadChapin(requireActivity(), 16,this@IndexFragment, object : AdManager.AdLoadListener {
                    override fun onAdLoadFailed(ad: IAdView?) {

                        if (!isAdded() || activity == null) return

                        if (app_process=="1"){
                            if (SpUtils.getInstance().getBoolean("is_agreement")){
                                newGromoreFeedAd?.loadAd()
                            }
                            showAgreementDialog()

                        }else{
                            newGromoreFeedAd!!.loadAd()
                        }
                    }
                })
            }

        })
        dialog.show()
    }

    //展示弹窗 在回调之后加载列表广告
    fun  showAgreementDialog(){
        // Returns before any dialog when agreement is already stored, which is why callers load
        // the feed ad themselves in that case. On accept, the flag is saved and the feed ad loads;
        // on refusal, the host activity finishes.
        if (SpUtils.getInstance().getBoolean("is_agreement")) return

        if (!isAdded() || isDetached()) return
        val dialog = UserAgreementDialog(requireActivity())
        dialog.show()
        // The privacy id is read from BaseModuleSpUtils, a different store from the SpUtils
        // instance that holds is_agreement.
        dialog.setPrivateId("您好(" + BaseModuleSpUtils.getInstance().getString("privacyId") + ")")
        dialog.setCancelable(false)
        dialog.setOnAgreementListener(object : UserAgreementDialog.AgreementDialogListner {
            override fun onDialogListener(agreed: Boolean) {
                if (agreed) {
                    SpUtils.getInstance().putBoolean("is_agreement", true)
                    newGromoreFeedAd?.loadAd()
                } else {
                    activity?.finish()
                }
            }
        })
    }

    /**
     * Null until initData assigns it; the safe calls elsewhere tolerate that.
     */
    var newGromoreFeedAd: NewGroMoreFeedAdManager? = null
    /**
     * Stores the timed used flag as soon as an ad is shown, but only for the send and receive
     * labels. The receive button later reads is_used_recived to pick its branch.
     */
    override fun onAdShow(adView: IAdView) {

        if (type_process=="旧机发送"){
            SpUtils.getInstance().putBooleanWithTimeout("is_used_send",true)
        }else if (type_process=="新机接收") {
            SpUtils.getInstance().putBooleanWithTimeout("is_used_recived", true)

        }
    }

    /**
     * Left empty. Navigation depends only on onAdShow, onAdClose and the AdLoadListener failure
     * callbacks.
     */
    override fun onAdClick(adView: IAdView) {

    }


    override fun onSkipped() {

    }

    override fun onError(msg: String) {

    }

    override fun onLoad(adView: IAdView) {

    }

    override fun onLoadError(adView: IAdView) {

    }

    override fun onTrigger(adView: IAdView) {

    }

    override fun onSuccess(adView: IAdView) {

    }

    override fun onNoAd() {

    }

    override fun onTimeOut() {

    }

    /**
     * Each branch mirrors an onAdLoadFailed continuation, so a flow moves on the same way whether
     * its ad failed or was shown and closed. The guard matters because every branch calls
     * requireActivity.
     */
    override fun onAdClose(adView: IAdView) {
        if (!isAdded() || isDetached() || activity == null) return
        when(type_process){
            "旧机发送"->{
                startActivityForResult(Intent(requireActivity(), AppSendListActivity::class.java), 101)
            }
            "新机接收"->{
                if (allPermissionsGranted){
                    launch(ReceiverScanActivity::class.java)
                }else{
                    launch(ReciverGetPermissonActivity::class.java)

                }
            }
            "第一次进首页插屏"->{
                Log.e("qin", "????????????????????" )
                showFunctionGuideDialog(requireActivity())
            }
            "功能弹窗点击"->{
                // Under this label the closed ad was the video, so the interstitial is requested
                // next and the label is advanced, as in the failure path of btnOnclick.
                type_process= "功能弹窗点击后插屏"
                AdManager.loadChapin(requireActivity(), 16,this@IndexFragment, object : AdManager.AdLoadListener {
                    override fun onAdLoadFailed(ad: IAdView?) {
                        if (!isAdded()) return
                        if (SpUtils.getInstance().getBoolean("is_agreement")){
                            newGromoreFeedAd?.loadAd()
                        }
                        showAgreementDialog()
                    }
                })

            }
            "功能弹窗点击后插屏"->{
                // The feed ad loads here whether or not agreement is stored. showAgreementDialog
                // then shows a dialog only when it is not.
                newGromoreFeedAd?.loadAd()
                showAgreementDialog()
            }
            "功能弹窗关闭广告"->{
                Log.i("qin", "onAdClose: "+"功能弹窗关闭广告"+app_process )
                if (app_process=="1"){
                    if (SpUtils.getInstance().getBoolean("is_agreement")){
                        newGromoreFeedAd?.loadAd()
                    }
                    showAgreementDialog()

                }else{
                    // Stores ocode 17 in BaseModuleSpUtils before loading the feed ad; the failure
                    // path in btnOnclose does not store it.
                    BaseModuleSpUtils.getInstance().putInt("ocode",17)
                    newGromoreFeedAd!!.loadAd()
                }
            }
        }

    }

}
