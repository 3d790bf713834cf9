/*
 * Sets up the ad SDK and passes ad loading on to KadControler. init first fills KadControler's
 * reward-video and interstitial id lists from a JSON asset. Which asset is used depends on whether
 * the user counts as a monitor user. init then reports success at once if the SDK is already
 * initialised, or otherwise starts it with a config built from a Cfs and a stored channel id. The
 * listener fields are shared by the whole process, and each setup call replaces them.
 */
package com.bravanix.ad.mds

import android.app.Activity
import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData

import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment
import com.google.gson.Gson
import com.bravanix.ad.mds.ben.AdIds
import com.bravanix.ad.mds.ben.Cfs
import com.bravanix.ad.mds.utils.AppConfigUtils
import com.bravanix.ad.mds.utils.BaseAdSpUtils
import com.bravanix.ad.mds.views_notload.IAdviewNotLoadFeedListener

import java.io.BufferedReader
import java.io.InputStreamReader

import org.json.JSONObject

object GMAds {
    val TAG = "qin"
    /**
     * 是否是测试环境
     */
    var isDebug: Boolean = false
    /**
     * Only one listener of each kind is held, a later setup call overwrites the earlier one, and
     * nothing in this object clears them.
     */
    var iAdViewListener: IAdViewListener? = null
    var feedListener: IAdviewNotLoadFeedListener? = null

    /**
     * Stores the application context, not the activity, in KadControler first, because
     * KadControler.loadAd returns an empty result until this assignment has run. The two branches
     * differ only in which asset file supplies the ad id lists.
     */
    fun init(context: Activity,cfs: Cfs, initCallback: InitCallback?=null) {
        KadControler.context = context.applicationContext
        if (AppConfigUtils.isMonitorUser()) {
            val builder = StringBuilder()
            // useLines closes the asset stream after reading, and the lines are joined with no
            // separator, which JSON tolerates because line breaks between tokens are only
            // whitespace.
            context.assets.open("ad_config.json").bufferedReader().useLines { lines ->
                lines.forEach { builder.append(it) }
            }
            val inputString = builder.toString()
            LLogs.info(TAG,"ad_config: "+inputString)
            val gson = Gson()
            val data = gson.fromJson(inputString, AdIds::class.java)
            // Only the videos and chapins lists are taken from the parsed ids, and they replace
            // whatever lists KadControler held before.
            data.ids.let {
                KadControler.videoShowIds = it.videos
                KadControler.cpShowIds = it.chapins
            }
        } else {
            val builder = StringBuilder()
            context.assets.open("ad_config_guiyin.json").bufferedReader().useLines { lines ->
                lines.forEach { builder.append(it) }
            }
            val inputString = builder.toString()
            LLogs.info(TAG,"ad_config_guiyin: "+inputString)
            val gson = Gson()
            val data = gson.fromJson(inputString, AdIds::class.java)
            data.ids.let {
                KadControler.videoShowIds = it.videos
                KadControler.cpShowIds = it.chapins
            }
        }
        // When the SDK is already initialised, the callback runs synchronously before init
        // returns; otherwise it runs later from start's callback, so callers must handle both
        // timings.
        if (TTAdSdk.isInitSuccess()) {
            Log.i(TAG, "isInitSuccess")
            initCallback?.onSuccess()
        } else {
            // The config is handed to TTAdSdk.init, and start is then called to learn whether
            // startup succeeded.
            TTAdSdk.init(context, buildConfig(context,cfs))
            TTAdSdk.start(object : TTAdSdk.Callback {
                override fun success() {

                    Log.i(TAG, "广告sdk加载成功")
                    initCallback?.onSuccess()
                }

                override fun fail(code: Int, msg: String) {

                    Log.i(TAG, "广告sdk加载失败")
                    initCallback?.onFailed(code, msg)
                }
            })
        }
    }

    fun setupLoadListener(iAdViewListener: IAdViewListener) {
        this.iAdViewListener = iAdViewListener
    }
    fun setupFeedListener(listener: IAdviewNotLoadFeedListener) {
        this.feedListener=listener
    }

    interface InitCallback {
        fun onSuccess()
        fun onFailed(code: Int, msg: String?)
    }

    /**
     * Builds a mediation-enabled config keyed by cfs.gromoreAppId, with direct download on the
     * listed network type codes and a single process. Debug is set to true regardless of isDebug,
     * and the channel segment comes from getUserInfoForSegment.
     */
    private fun buildConfig(context: Context,cfs: Cfs): TTAdConfig {

        //设置聚合config
        val builder = TTAdConfig.Builder()
        //init穿山甲
         builder.appId(cfs.gromoreAppId)
            .useMediation(true)
            .directDownloadNetworkType(2,3 ,4 ,5 , 6)
            .supportMultiProcess(false).debug(true)
        val builderForSegment: MediationConfigUserInfoForSegment =  getUserInfoForSegment()
        builder.setMediationConfig(
            MediationConfig.Builder().setMediationConfigUserInfoForSegment(
                builderForSegment
            ).build()
        )
        return builder.build()
    }

    /**
     * 设置聚合AMC分包参数
     */
    private fun getUserInfoForSegment(): MediationConfigUserInfoForSegment {
        // A missing channel id falls back to the given default string, which is passed to
        // setChannel unchanged.
        val channelId = BaseAdSpUtils.getInstance().getString("channelId_get", "")
        val userInfoForSegment = MediationConfigUserInfoForSegment()
        //设置渠道信息
        userInfoForSegment.setChannel(channelId)
        return userInfoForSegment
    }

    /**
     * If init has not stored a context yet, KadControler returns a LiveData that never receives a
     * value.
     */
    fun loadAd(activity: Activity, adtype: IAdType): LiveData<IAdView?> {
        return KadControler.loadAd(activity, adtype)
    }
    /**
     * Reads the whole asset into one string and parses it as a JSONObject. Any failure, such as a
     * missing asset, a read error or invalid JSON, is swallowed and the result is null, and errors
     * from close in finally are ignored too.
     */
    fun readLocalGromoreJson(context: Context): JSONObject ?{
        val sb = StringBuilder()
        var reader: BufferedReader? =null
        var data: JSONObject?=null
        try {
             reader = BufferedReader(InputStreamReader(context.assets.open("site_config_5687899")))
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                sb.append(line)
            }
          data = JSONObject(sb.toString())
        } catch (e: Throwable) {
        } finally {

            try {
                reader?.close()
            } catch (e: Throwable) {
            }
        }
        return data
    }
}
