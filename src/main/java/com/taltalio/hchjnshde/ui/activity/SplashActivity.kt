/*
 * Runs the launch screen: it loops a Lottie animation, fetches a risk config and then an ad switch
 * from the server, and from their answers shows a user agreement, loads a splash ad, or goes
 * straight to IndexMainAcvity. Control passes as a callback chain: initData, risk config,
 * initSDKAndProgress, a branch on adSwitch, isMonitor and isWait, updateSwitch or the attribution
 * entry points, startAdFlow, SDK init, then loadSplash. The splash ad's listener reports each ad
 * event through GlobalApi.sendLog and hands the final jump to performGoMain, whose hasStartedMain
 * flag makes every path share one navigation.
 */
package com.taltalio.hchjnshde.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieDrawable
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.BaseApplication
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.ProductEnvConstance
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.bean.BaseResult
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.bean.GetadswitchResultBean
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.net.ApiCallback
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.net.AppRiskConfigBean
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils.BaseModuleSpUtils
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils.DeviceModeUtil
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils.JsonUtil
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils.MMKVUtils
import com.taltalio.hchjnshde.databinding.ActivitySplashBinding
import com.taltalio.hchjnshde.ui.dialog.UserAgreementDialog
import com.taltalio.hchjnshde.utils.SpUtils
import com.taltalio.hchjnshde.viewmodel.SplashViewMoel
import com.bravanix.ad.mds.utils.AppConfigUtils
import com.bravanix.ad.mds.views_notload.IAdviewNotLoadSplashListener
import com.bravanix.ad.mds.views_notload.MutSplashAd
import com.ok.common.api.GlobalApi
import com.ok.common.api.HttpHelper_logSend
import com.ok.common.base.BaseVMActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseVMActivity<SplashViewMoel, ActivitySplashBinding>() {
    /**
     * Copied from the is_agreement preference in initView; the later branches read the preference
     * again instead of this field.
     */
    var isAgreement = false
    /**
     * Created in initView with the event listener below; being lateinit, onDestroy relies on
     * initView having run first.
     */
    private lateinit var splashAd: MutSplashAd
    
    /**
     * Holds the agreement dialog built in showAgreementDialog_heimindan; stays null unless that
     * path runs.
     */
    private var dialog: UserAgreementDialog? = null
    
    /**
     * Set once by performGoMain and never reset, so the main screen is started at most once per
     * activity instance.
     */
    private var hasStartedMain = false


    /**
     * Only builds the ad wrapper here; loading starts later in loadSplash, once the server chain
     * has chosen an ad route.
     */
    override fun initView(savedInstanceState: Bundle?) {
        isAgreement = SpUtils.getInstance().getBoolean("is_agreement", false)
        splashAd = MutSplashAd(this, object : IAdviewNotLoadSplashListener {
            override fun onTrigger(adUnitId: String) {
                // Each reporting callback builds a one-element list holding a map, with seq
                // defaulting to 1 and hardwareinfo read from BaseModuleSpUtils. Trigger events
                // (B0101) carry only the placement id, since no ad object exists yet, and read no
                // ocode.
                val trigger = listOf(
                    mapOf(
                        "type" to "B0101",
                        "seq" to BaseModuleSpUtils.getInstance().getInt("seq", 1),
                        "hardwareinfo" to BaseModuleSpUtils.getInstance().getString("hardwareinfo"),
                        "adformat" to "splash",
                        "placementid" to adUnitId,
                        "time" to System.currentTimeMillis().toString()
                    )
                )
                GlobalApi.sendLog(trigger)
            }

            override fun onAdShow(ad: CSJSplashAd, adUnitId: String) {
                // Show events (B0102) add the mediation's showEcpm slot id, request id and ecpm,
                // plus the SDK name wrapped by JsonUtil as data.
                val show = listOf(
                    mapOf(
                        "type" to "B0102",
                        "seq" to BaseModuleSpUtils.getInstance().getInt("seq", 1),
                        "hardwareinfo" to BaseModuleSpUtils.getInstance().getString("hardwareinfo"),
                        "adformat" to "splash",
                        "placementid" to adUnitId,
                        "adsourceid" to ad.mediationManager.showEcpm.slotId,
                        "showid" to ad.mediationManager.showEcpm.requestId,
                        "ecpm" to ad.mediationManager.showEcpm.ecpm,
                        "time" to System.currentTimeMillis().toString(),
                        "data" to JsonUtil.parseStringToJsonWithMsg(ad.mediationManager.showEcpm.sdkName)
                    )
                )
                GlobalApi.sendLog(show)
            }

            override fun onAdClick(ad: CSJSplashAd, adUnitId: String) {
                // ocode is read fresh on every event with a default of 0, so a value stored after
                // the ad was requested is still reported.
                val ocode = BaseModuleSpUtils.getInstance().getInt("ocode", 0)

                val click = listOf(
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
                GlobalApi.sendLog(click)
            }


            override fun onAdClose(ad: CSJSplashAd, adUnitId: String) {
                val ocode = BaseModuleSpUtils.getInstance().getInt("ocode", 0)
                // Close events (B0106) carry the same fields as click events apart from the type
                // code.
                val close = listOf(
                    mapOf(
                        "type" to "B0106",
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
                GlobalApi.sendLog(close)
            }


            // The ad component hands the end of the splash back here; going through performGoMain
            // keeps it from racing the error paths that also navigate.
            override fun goMain() {
                performGoMain()
            }

            override fun onError(msg: String) {
                val ocode = BaseModuleSpUtils.getInstance().getInt("ocode", 0)
                // Error events (B0105) have no ad object, so they carry no placement or ad source
                // fields, only ocode and the message wrapped as data.
                val error = listOf(
                    mapOf(
                        "type" to "B0105",
                        "seq" to BaseModuleSpUtils.getInstance().getInt("seq", 1),
                        "hardwareinfo" to BaseModuleSpUtils.getInstance().getString("hardwareinfo"),
                        "adformat" to "splash",
                        "ocode" to ocode,
                        "data" to JsonUtil.parseStringToJsonWithMsg(msg),
                        "time" to System.currentTimeMillis().toString()
                    )
                )
                GlobalApi.sendLog(error)
            }

            // A skip sends no log and does not navigate from here.
            override fun onSkipped() {

            }

            override fun onSuccess(ad: CSJSplashAd, adUnitId: String) {
                val ocode = BaseModuleSpUtils.getInstance().getInt("ocode", 0)
                // Success events (B0104) use the same fields as click and close.
                val success = listOf(
                    mapOf(
                        "type" to "B0104",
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
                GlobalApi.sendLog(success)
            }
        })
    }
    
    /**
     * 统一处理跳转 MainActivity 逻辑 (防重复)
     */
    private fun performGoMain() {
        // Several paths reach this: the ad's goMain callback, SDK init failure, a failed, empty or
        // unknown switch response, and the agreement dialog. The flag makes only the first one start
        // IndexMainAcvity and finish; later calls only log.
        if (hasStartedMain) {
            Log.e("SplashActivity", "拦截重复跳转 MainActivity")
            return
        }
        hasStartedMain = true
        
        Log.e("SplashActivity", "执行跳转 MainActivity")
        // The from_splash extra marks this launch route for the main screen; finish() removes the
        // splash from the back stack so Back cannot return to it.
        startActivity(Intent(this@SplashActivity, IndexMainAcvity::class.java).apply {
            putExtra("from_splash", true) // 标记从开屏启动
        })
        finish()
    }

    override fun initData() {
        // The animation loops until onDestroy cancels it, covering however long the network and ad
        // chain takes.
        mBinding.lottieView.repeatCount = LottieDrawable.INFINITE
        mBinding.lottieView.playAnimation()
        // The three tab-usage flags are cleared on every launch.
        SpUtils.getInstance().putBoolean("is_used_tab1", false)
        SpUtils.getInstance().putBoolean("is_used_tab2", false)
        SpUtils.getInstance().putBoolean("is_used_tab3", false)

        // 加载风控配置，结束后再初始化SDK
        GlobalApi.getAppRiskConfig(callback = object : ApiCallback<BaseResult<AppRiskConfigBean?>?> {
            override fun onFinish() {
            }

            override fun onSuccess(model: BaseResult<AppRiskConfigBean?>?) {
                if (model != null && model.status == 200) {
                    // 拿到了配置
                    val data = model.data

                    // 从 blackList 中提取所有 value 值（即包名）
                    val blackApps = data?.blackList?.map { it.dictValue } ?: emptyList()

                    // 从 whiteList 中提取所有 value 值（即包名）
                    val whiteApps = data?.whiteList?.map { it.dictValue } ?: emptyList()
                    //检测黑名单应用
                    val installedBlackApps = DeviceModeUtil.getInstance().getFirstInstalledApp(
                        this@SplashActivity,
                        blackApps
                    )
                    // The device helper's results are stored under blackList and whiteList in
                    // BaseModuleSpUtils; this file does not read them again.
                    BaseModuleSpUtils.getInstance().putStringList("blackList", installedBlackApps)
                    //检测白名单应用
                    val installedWhiteApps = DeviceModeUtil.getInstance()
                        .checkAppsInstalled(this@SplashActivity, whiteApps)
                    BaseModuleSpUtils.getInstance().putStringList("whiteList", installedWhiteApps)
                    initSDKAndProgress()
                } else {
                    initSDKAndProgress()
                }
            }

            override fun onFailure(msg: String) {
                initSDKAndProgress()
            }
        })

    }

    private fun initSDKAndProgress() {
        // Fetches the switch that picks the startup path; a null response, null data or a network
        // failure sends the user straight to the main screen.
        GlobalApi.getadswitch(callback = object :
            ApiCallback<BaseResult<GetadswitchResultBean?>> {
            override fun onFinish() {
            }

            override fun onSuccess(result: BaseResult<GetadswitchResultBean?>?) {
                if (result != null) {
                    val rawJson =
                        HttpHelper_logSend.gson.toJson(result)
                    Log.i("getadswitch", "原始 JSON 响应: $rawJson") // 日志记录
                }
                if (result == null || result.data == null) {
                    //数据接口初始化失败
                    performGoMain()
                    return
                }
                // The whole switch bean is cached in MMKV under initSwitchResultBean before any
                // branching.
                MMKVUtils.saveObject("initSwitchResultBean", result.data)
                val nativeAdSwitch = BaseModuleSpUtils.getInstance().getString("nativeAdSwitch")
                // Once nativeAdSwitch is stored as "1" it is kept; otherwise the server's adSwitch
                // overwrites it. Example: stored "" and server "1" stores "1", after which a later
                // server "0" no longer changes it.
                if (nativeAdSwitch.isEmpty() || nativeAdSwitch != "1") {
                    BaseModuleSpUtils.getInstance()
                        .putString("nativeAdSwitch", result.data?.adSwitch)
                }
                val nativePrivacySwitch =
                    BaseModuleSpUtils.getInstance().getString("nativePrivacySwitch")
                // privacySwitch is written unless both the stored ad switch read above is
                // non-empty and the stored privacy value is already "0".
                if (nativeAdSwitch.isEmpty() || nativePrivacySwitch != "0") {
                    BaseModuleSpUtils.getInstance()
                        .putString("nativePrivacySwitch", result.data?.privacySwitch)
                }
                when (result.data!!.adSwitch) {
                    //为0   不加载开屏广告，直接进入主页（未同意协议时先弹协议框）
                    "0" -> {
                        // app_process ends as "0" on this route, "1" on the attributed-user route
                        // and "2" on the non-attributed route.
                        SpUtils.getInstance().putString("app_process", "0")
                        // Without a stored agreement the dialog handles navigation; with one, the
                        // user update is sent without waiting for its answer and navigation
                        // happens at once.
                        if (!SpUtils.getInstance().getBoolean("is_agreement")) {
                            showAgreementDialog_heimindan()
                        } else {
                            updateSwitch(isWaitCheck = false)
                            performGoMain() // 统一跳转
                        }
                    }
                    //为1   根据归因状态决定广告流程
                    "1" -> {
                        // Only isMonitor "1" goes straight to the ad; "0", null or any other value
                        // falls to the isWait check.
                        when (result.data?.isMonitor) {
                            //非归因用户，判断是否等待归因完毕
                            "0" -> {
                                check_wait_attribution(result)
                            }
                            //归因用户，直接展示广告
                            "1" -> {
                                app_process_attribution_user()
                            }

                            else -> {
                                check_wait_attribution(result)
                            }
                        }


                    }
                    // Any other adSwitch loads no ad and goes straight to main.
                    else -> performGoMain()
                }

            }


            override fun onFailure(errorMessage: String) {
                Log.e("qin", "onFailure${errorMessage}")
                performGoMain()

            }


        })
    }

    /**
     * Any isWait other than "1", including null, shows the ad at once as an attributed user; "1"
     * defers the decision to updateSwitch with a second check.
     */
    fun check_wait_attribution( result: BaseResult<GetadswitchResultBean?>) {
        //判断是否等待归因完毕
        when (result.data?.isWait) {
            //等待归因完毕。开始归因，归因回来才展示
            "1" -> {
                updateSwitch(isWaitCheck = true)
            }
            //不需要等待归因完毕，直接展示广告
            else -> {
                app_process_attribution_user()
            }
        }
    }

    /**
     * 统一函数：更新用户信息
     * @param isWaitCheck 是否在更新成功后进行归因状态的二次确认与流程分发
     * 逻辑：
     * 1. 如果本地已存在 oaid 且 isWaitCheck 为 true，直接视为非归因去加载广告
     * 2. 其他情况执行 GlobalApi.updateUserInfo 进行服务端同步
     */
    private fun updateSwitch(isWaitCheck: Boolean = false) {
        Log.i("qin", "开始更新用户信息")
        val oaid: String = BaseModuleSpUtils.getInstance().getString("oaid")
        // A non-empty oaid skips the request only on the waiting path; with isWaitCheck false the
        // same oaid still leads to updateUserInfo.
        if (oaid.length > 0 && isWaitCheck) {
            app_process_attribution_nonuser()
            return
        }
        // The callback's result only steers the flow when isWaitCheck is true, because the callers
        // passing false navigate on their own right after this call.
        GlobalApi.updateUserInfo(
            this,
            object : ApiCallback<BaseResult<GetadswitchResultBean?>> {
                override fun onFinish() {
                }

                override fun onSuccess(result: BaseResult<GetadswitchResultBean?>?) {
                    if (result != null) {
                        val rawJson =
                            HttpHelper_logSend.gson.toJson(result)
                        Log.i("updateUserInfo", "原始 JSON 响应: $rawJson") // 日志记录
                    }
                    // 只有在需要二次确认归因（isWaitCheck）时，才根据最新返回的 isMonitor 重新分发流程
                    if (isWaitCheck) {
                        val isMonitor = result?.data?.isMonitor
                        // A null result or null data counts as not attributed, so the flow still
                        // reaches startAdFlow.
                        if (isMonitor == "1") {
                            Log.i("qin", "归因状态变更为：归因用户")
                            app_process_attribution_user("归因用户且等待归因完毕")
                        } else {
                            Log.i("qin", "归因状态确认为：非归因用户")
                            app_process_attribution_nonuser()
                        }
                    }
                    // 若 isWaitCheck 为 false，仅表示更新成功，流程不再推进
                }

                override fun onFailure(errorMessage: String) {
                    Log.i("qin", "更新用户信息失败")
                    // 如果需要等待确认却失败了，默认走非归因流程，确保流程不中断
                    if (isWaitCheck) {
                        app_process_attribution_nonuser()
                    }
                }
            }
        )
    }

    /**
     * 统一入口函数：非归因用户逻辑
     */
    fun app_process_attribution_nonuser() {
        // The non-attributed route marks app_process "2" and then loads the ad through the same
        // startAdFlow as attributed users.
        SpUtils.getInstance().putString("app_process", "2")
        startAdFlow("非归因用户流程")
    }

    /**
     * 统一入口函数：归因用户逻辑，上报日志后启动广告
     */
    fun app_process_attribution_user(
        appendData: String = "归因用户"
    ) {
        // Logged as type B9106 with the caller's text appended to data, so the direct route and
        // the after-waiting route can be told apart in the log.
        val attribution = listOf(
            mapOf(
                "type" to "B9106",
                "seq" to BaseModuleSpUtils.getInstance().getInt("seq", 1),
                "hardwareinfo" to BaseModuleSpUtils.getInstance().getString("hardwareinfo"),
                "time" to System.currentTimeMillis(),
                "data" to "广告开，${appendData}"
            )
        )
        GlobalApi.sendLog(attribution)
        SpUtils.getInstance().putString("app_process", "1")
        startAdFlow("归因用户流程")
    }



    /**
     * 统一启动广告流程
     */
    private fun startAdFlow(logTag: String) {
        Log.i("qin", "启动广告: $logTag")
        // Every route that shows an ad initializes the ad SDK here first; an init failure skips
        // the ad and goes to the main screen.
        ProductEnvConstance.initsdk(this, object : BaseApplication.SDKInitCallback {
            override fun onInitSuccess() {
                // runOnUiThread moves loading and navigation onto the main thread whichever thread
                // the SDK reports from.
                runOnUiThread { loadSplash() }
            }
            override fun onInitFailed(errorCode: Int, errorMsg: String) {
                runOnUiThread { performGoMain() }
            }
        })
    }

    private fun loadSplash() {
        // Both loads differ only in the ad unit string and the final integer, 1 for monitor users
        // and 2 otherwise; the ad is placed into contentLayout.
        if (AppConfigUtils.isMonitorUser()) {
            splashAd.load("YOUR_MONITOR_SPLASH_AD_UNIT_ID", 0, mBinding.contentLayout, 15 * 1000L, false, 1)
        } else {
            splashAd.load("YOUR_SPLASH_AD_UNIT_ID", 0, mBinding.contentLayout, 15 * 1000L, false, 2)
        }
    }
    private fun showAgreementDialog_heimindan() {
        dialog = UserAgreementDialog(this)
        dialog?.let { dialog ->
            dialog.show()
            val privacyId = BaseModuleSpUtils.getInstance().getString("privacyId")
            dialog.setPrivateId("您好(" + privacyId + ")")
            // Not cancelable, so only the listener's answer ends the dialog: agreeing leads to the
            // main screen, declining finishes the activity without navigating.
            dialog.setCancelable(false)
            dialog.setOnAgreementListener(object : UserAgreementDialog.AgreementDialogListner {
                override fun onDialogListener(agreed: Boolean) {
                    if (agreed) {
                        SpUtils.getInstance().putBoolean("is_agreement", true)
                        if (SpUtils.getInstance().getBoolean("is_agreement")) {
                            // lifecycleScope cancels the 2000 ms delay if the activity is
                            // destroyed, so no navigation follows a destroyed screen; this route
                            // never loads an ad.
                            lifecycleScope.launch {
                                delay(2000)
                                updateSwitch(isWaitCheck = false)
                                performGoMain() // 统一跳转
                            }
                        }
                    } else {
                        finish()
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        // Releases the splash ad and stops the looping animation before the base class tears down.
        splashAd.onDestroy()
        mBinding.lottieView.cancelAnimation()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Back leaves the splash without going through performGoMain.
        super.onBackPressed()
        finish()
    }
}
