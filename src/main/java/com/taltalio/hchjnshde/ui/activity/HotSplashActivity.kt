/*
 * Shows a splash ad over a looping Lottie animation, sends one log record to GlobalApi.sendLog for
 * each stage of the ad, and closes the screen when the splash finishes. initView must build
 * splashAd before initData calls loadSplash, because splashAd is lateinit and reading it earlier
 * throws UninitializedPropertyAccessException. Every record carries seq and hardwareinfo from
 * BaseModuleSpUtils, and most carry the "ocode" value that loadSplash stores just before loading.
 * The type codes B0101 to B0106 mark trigger, show, click, success, error and close. The
 * activity's own IAdViewListener callbacks log only failures, and goMain hands the activity to
 * AdManager.loadChapin as that listener.
 */
package com.taltalio.hchjnshde.ui.activity

import android.os.Bundle
import android.util.Log
import com.airbnb.lottie.LottieDrawable
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils.BaseModuleSpUtils
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils.JsonUtil
import com.taltalio.hchjnshde.databinding.ActivityHotSplashBinding
import com.taltalio.hchjnshde.utils.SpUtils
import com.taltalio.hchjnshde.viewmodel.MainViewmodel
import com.bravanix.ad.mds.IAdView
import com.bravanix.ad.mds.IAdViewListener
import com.bravanix.ad.mds.manager.AdManager
import com.bravanix.ad.mds.utils.AppConfigUtils
import com.bravanix.ad.mds.views_notload.IAdviewNotLoadSplashListener
import com.bravanix.ad.mds.views_notload.MutSplashAd
import com.ok.common.api.GlobalApi
import com.ok.common.base.BaseVMActivity

class HotSplashActivity : BaseVMActivity<MainViewmodel,ActivityHotSplashBinding>(),IAdViewListener {


    override fun initView(savedInstanceState: Bundle?) {
        // Each logging callback in this listener sends a list holding exactly one map, stamped
        // with the current time in milliseconds as a string.
        splashAd = MutSplashAd(
            this@HotSplashActivity,
            object : IAdviewNotLoadSplashListener {
                // Calls loadChapin with slot 46, using this activity as both the context and the
                // IAdViewListener, then finishes at once without waiting for the result. The
                // failure callback is empty, so a failed load changes nothing.
                override fun goMain() {
                    AdManager.loadChapin(this@HotSplashActivity, 46, this@HotSplashActivity, object :AdManager.AdLoadListener{
                        override fun onAdLoadFailed(ad: IAdView?) {

                        }
                    })
                    finish()
                }

                override fun onSkipped() {
                }

                // The trigger record has no ad source, show ID or eCPM, because only the placement
                // ID exists at this point.
                override fun onTrigger(adUnitId: String) {
                    GlobalApi.sendLog(
                        listOf(
                            mapOf(
                                "type" to "B0101",
                                "seq" to BaseModuleSpUtils.getInstance().getInt("seq", 1),
                                "hardwareinfo" to BaseModuleSpUtils.getInstance().getString("hardwareinfo"),
                                "adformat" to "splash",
                                "placementid" to adUnitId,
                                "time" to System.currentTimeMillis().toString()
                            )
                        )
                    )
                }

                // The show record sends ocode 0, while click, close, error and success read the
                // stored "ocode". It alone adds a "data" field built from the ad's sdkName through
                // JsonUtil.
                override fun onAdShow(ad: CSJSplashAd, adUnitId: String) {
                    GlobalApi.sendLog(
                        listOf(
                            mapOf(
                                "type" to "B0102",
                                "seq" to BaseModuleSpUtils.getInstance().getInt("seq", 1),
                                "hardwareinfo" to BaseModuleSpUtils.getInstance().getString("hardwareinfo"),
                                "adformat" to "splash",
                                "placementid" to adUnitId,
                                "adsourceid" to ad.mediationManager.showEcpm.slotId,
                                "ocode" to 0,
                                "showid" to ad.mediationManager.showEcpm.requestId,
                                "ecpm" to ad.mediationManager.showEcpm.ecpm,
                                "time" to System.currentTimeMillis().toString(),
                                "data" to JsonUtil.parseStringToJsonWithMsg(ad.mediationManager.showEcpm.sdkName)
                            )
                        )
                    )
                }

                override fun onAdClick(ad: CSJSplashAd, adUnitId: String) {
                    // "ocode" falls back to 0 if it was never written. After loadSplash it reads
                    // 11, unless something else changes it in between.
                    val ocode = BaseModuleSpUtils.getInstance().getInt("ocode", 0)
                    GlobalApi.sendLog(
                        listOf(
                            mapOf(
                                "type" to "B0103",
                                "seq" to BaseModuleSpUtils.getInstance().getInt("seq", 1),
                                "hardwareinfo" to BaseModuleSpUtils.getInstance().getString("hardwareinfo"),
                                "adformat" to "splash",
                                "placementid" to adUnitId,
                                "adsourceid" to ad.mediationManager.showEcpm.slotId,
                                "ocode" to ocode,
                                "showid" to ad.mediationManager.showEcpm.requestId,
                                "ecpm" to ad.mediationManager.showEcpm.ecpm,
                                "time" to System.currentTimeMillis().toString()
                            )
                        )
                    )
                }

                // The close record has the same fields as the click record and differs only in
                // type B0106.
                override fun onAdClose(ad: CSJSplashAd, adUnitId: String) {
                    val ocode = BaseModuleSpUtils.getInstance().getInt("ocode", 0)

                    GlobalApi.sendLog(
                        listOf(
                            mapOf(
                                "type" to "B0106",
                                "seq" to BaseModuleSpUtils.getInstance().getInt("seq", 1),
                                "hardwareinfo" to BaseModuleSpUtils.getInstance().getString("hardwareinfo"),
                                "adformat" to "splash",
                                "placementid" to adUnitId,
                                "adsourceid" to ad.mediationManager.showEcpm.slotId,
                                "ocode" to ocode ,
                                "showid" to ad.mediationManager.showEcpm.requestId,
                                "ecpm" to ad.mediationManager.showEcpm.ecpm,
                                "time" to System.currentTimeMillis().toString()
                            )
                        )
                    )
                }

                // The error record has no placement or ad fields, and the msg text itself is not
                // included in what is sent.
                override fun onError(msg: String) {
                    val ocode = BaseModuleSpUtils.getInstance().getInt("ocode", 0)

                    GlobalApi.sendLog(
                        listOf(
                            mapOf(
                                "type" to "B0105",
                                "seq" to BaseModuleSpUtils.getInstance().getInt("seq", 1),
                                "hardwareinfo" to BaseModuleSpUtils.getInstance().getString("hardwareinfo"),
                                "adformat" to "splash",
                                "ocode" to ocode,
                                "time" to System.currentTimeMillis().toString()
                            )
                        )
                    )
                }

                // The success record has the same fields as the close record and differs only in
                // type B0104.
                override fun onSuccess(ad: CSJSplashAd, adUnitId: String) {
                    val ocode = BaseModuleSpUtils.getInstance().getInt("ocode", 0)
                    GlobalApi.sendLog(
                        listOf(
                            mapOf(
                                "type" to "B0104",
                                "seq" to BaseModuleSpUtils.getInstance().getInt("seq", 1),
                                "hardwareinfo" to BaseModuleSpUtils.getInstance().getString("hardwareinfo"),
                                "adformat" to "splash",
                                "placementid" to adUnitId,
                                "adsourceid" to ad.mediationManager.showEcpm.slotId,
                                "ocode" to ocode ,
                                "showid" to ad.mediationManager.showEcpm.requestId,
                                "ecpm" to ad.mediationManager.showEcpm.ecpm,
                                "time" to System.currentTimeMillis().toString(),
                            )
                        )
                    )
                }
            })
    }

    override fun initData() {
        super.initData()
        // Loop the splash animation indefinitely
        mBinding.lottieView.repeatCount = LottieDrawable.INFINITE
        mBinding.lottieView.playAnimation()
        // The three tab flags are reset to false every time this splash runs.
        SpUtils.getInstance().putBoolean("is_used_tab1", false)
        SpUtils.getInstance().putBoolean("is_used_tab2", false)
        SpUtils.getInstance().putBoolean("is_used_tab3", false)

        loadSplash()
    }

    private lateinit var splashAd: MutSplashAd
    /**
     * Writes "ocode" 11 before loading, so callbacks that read it during this load report 11. The
     * isMonitorUser branch changes only the placement ID and the final argument, 1 or 2. Both
     * branches load into contentLayout with 15000L and false.
     */
    private fun loadSplash() {
        Log.e("qin","loadSplash")

        BaseModuleSpUtils.getInstance().putInt("ocode",11)
        if (AppConfigUtils.isMonitorUser()) {
            Log.e("SplashActivity", "isMonitor0")
            splashAd.load("103828528", 0, mBinding.contentLayout, 15000L, false, 1)
        } else {
            splashAd.load("103445555", 0, mBinding.contentLayout, 15000L, false, 2)
        }
    }

    /**
     * These activity-level callbacks are the listener given to loadChapin. Only onLoadError,
     * onError and onTimeOut write to Logcat, and the rest do nothing.
     */
    override fun onLoad(adView: IAdView) {
    }

    override fun onTrigger(adView: IAdView) {

    }

    override fun onSuccess(adView: IAdView) {
    }

    override fun onAdShow(adView: IAdView) {
    }

    override fun onAdClick(adView: IAdView) {
    }

    override fun onAdClose(adView: IAdView) {
    }

    override fun onLoadError(adView: IAdView) {
        Log.e("CysdHotSplashActivity", "onLoadError")
    }

    override fun onError(msg: String) {
        Log.e("CysdHotSplashActivity","onError"+msg)
    }

    override fun onTimeOut() {
        Log.e("CysdHotSplashActivity","onTimeOut")
    }

    override fun onNoAd() {
    }

    override fun onSkipped() {

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The splash ad is released and the endlessly repeating animation is stopped before
     * super.onDestroy, because repeatCount INFINITE would otherwise keep it playing.
     */
    override fun onDestroy() {
        splashAd.onDestroy()
        mBinding.lottieView.cancelAnimation()
        super.onDestroy()
    }
}
