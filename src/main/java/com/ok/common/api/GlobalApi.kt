/*
 * Sends the backend calls for the ad switch query, the device identity upload, log batches and the
 * risk config. Each call is an RxJava request that runs on the io scheduler, and its BaseCallback
 * results arrive on the Android main thread. Request inputs come from BaseModuleSpUtils, from a
 * GetadswitchResultBean cached in MMKV under "initSwitchResultBean", and from live device checks.
 * updateUserInfo fetches an OAID only when none is stored, saves it, and then calls update.
 * Callers' ApiCallbacks get onSuccess only for a non-null result with status 200, and onFailure
 * otherwise.
 */
package com.ok.common.api

import android.content.Context
import android.util.Log
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.github.gzuliyujiang.oaid.IGetter
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.BaseApplication
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.bean.BaseResult
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.bean.GetadswitchBean
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.bean.GetadswitchResultBean
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.bean.UpdateuseridBean
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.net.ApiCallback
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.net.AppRiskConfigBean
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.net.BaseCallback
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.net.MeApi
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils.BaseModuleSpUtils
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils.DeviceModeUtil
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils.MMKVUtils
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils.ProxyChecker
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils.RiskManagementUtil
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils.VpnDetector
import com.bravanix.ad.mds.utils.BaseAdSpUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object GlobalApi {
    /**
     * sendLog alone goes through api_logSend. Every other method in this object uses api.
     */
    private var api: MeApi = HttpHelper.api
    private var api_logSend: MeApi = HttpHelper_logSend.api

    /**
     * Builds the request from the cached bean plus live checks. If nothing is cached under
     * "initSwitchResultBean", then hardwareInfo, isBlacklist and isMonitor are sent as "".
     */
    fun getadswitch(callback: ApiCallback<BaseResult<GetadswitchResultBean?>>) {
        val bean = MMKVUtils.getObject("initSwitchResultBean", GetadswitchResultBean::class.java)
        val nativeAdSwitch = BaseModuleSpUtils.getInstance().getString("nativeAdSwitch")
        val nativePrivacySwitch = BaseModuleSpUtils.getInstance().getString("nativePrivacySwitch")
        val oaid = BaseModuleSpUtils.getInstance().getString("oaid")
        val blacklist = BaseModuleSpUtils.getInstance().getStringList("blackList")
        Log.e("qin" , "传过去的黑名单列表"+blacklist)
        val whitelist = BaseModuleSpUtils.getInstance().getStringList("whiteList")
        Log.e("qin" , "传过去的白名单列表"+whitelist)
        // All device checks run at once on the caller's thread, and only the network call moves to
        // io. timeStamp is the build time in milliseconds, turned into a string.
        val getadswitchBean = GetadswitchBean(
            hardwareInfo = bean?.hardwareInfo?:"",
            timeStamp = System.currentTimeMillis().toString(),
            nativeAdSwitch = nativeAdSwitch, nativePrivacySwitch = nativePrivacySwitch ,
            isBlacklist = bean?.isBlacklist?:"",
            isMonitor = bean?.isMonitor?:"",
            isproxy = ProxyChecker.checkProxyStatus(BaseApplication.getInstance()),
            isCharging = DeviceModeUtil.getInstance().isCharging(BaseApplication.getInstance()),
            chargingType = DeviceModeUtil.getInstance().getChargingType(BaseApplication.getInstance()),
            rooted = RiskManagementUtil.isRooted(),
            cpuName = DeviceModeUtil.getInstance().getCPUName(),
            sim = RiskManagementUtil.isSimCardInserted(BaseApplication.getInstance()),
            batteryLevel = DeviceModeUtil.getInstance().getBatteryLevel(BaseApplication.getInstance()),
            isproxyActive = VpnDetector.isProxyActive(BaseApplication.getInstance()),
            oaid = oaid,
            blacklist = blacklist,
            whitelist = whitelist
        )
        Log.e("qin" , "--------参数"+getadswitchBean)
        // Because of observeOn, every callback below runs on the main thread, so the caller's
        // ApiCallback may touch the UI.
        api.getAdSwitch(getadswitchBean)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseCallback<BaseResult<GetadswitchResultBean?>?>() {
                override fun onSuccess(detailBean: BaseResult<GetadswitchResultBean?>?) {
                    // A body with status 200 counts as success. A null body or any other status,
                    // such as 500, goes to onFailure.
                    if (detailBean != null && detailBean.status == 200) {
                        // This value is stored under lowercase "hardwareinfo" in
                        // BaseModuleSpUtils, not in the MMKV bean that the request reads. The next
                        // getadswitch call therefore still takes hardwareInfo from
                        // "initSwitchResultBean". A null data field overwrites any earlier value
                        // with "".
                        BaseModuleSpUtils.getInstance().putString("hardwareinfo" , detailBean.data?.hardwareInfo?:"")
                        BaseModuleSpUtils.getInstance().putString("privacyId" , detailBean.data?.privacyId?:"")
                        BaseModuleSpUtils.getInstance().putString("isMonitor" , detailBean.data?.isMonitor?:"")
                        // isWait and channel go to BaseAdSpUtils, a different store from the three
                        // keys above.
                        BaseAdSpUtils.getInstance().putString("isWait_ISMONITOR" , detailBean.data?.isWait?:"")
                        BaseAdSpUtils.getInstance().putString("channelId_get" , detailBean.data?.channel?:"")

                        // The preferences are written before the caller is notified, so its
                        // onSuccess can already read them.
                        callback.onSuccess(detailBean)
                            Log.e("qin" , "--------onSuccess"+detailBean.data)
                    } else {
                        // If detailBean is null, the safe call yields null, and toString() turns
                        // it into the text "null". That text is what the caller receives.
                        callback.onFailure(detailBean?.msg.toString())
                    }
                }

                override fun onFailure(msg: String) {
                    Log.e("qin" , "--------onFailure"+msg)
                    callback.onFailure(msg)
                }

                // onFinish is passed to the caller apart from the success and failure paths.
                override fun onFinish() {
                    Log.e("qin" , "--------onFinish")
                    callback.onFinish()
                }
            })
    }

    /**
     * If an OAID is already stored, the method returns at once and callback is never invoked. A
     * caller must not wait for a result on that path.
     */
    fun updateUserInfo(context: Context, callback: ApiCallback<BaseResult<GetadswitchResultBean?>>) {
        val oaid = BaseModuleSpUtils.getInstance().getString("oaid")
        if (oaid.length > 0) {
            return
        }

        // The application is registered with DeviceIdentifier before the OAID lookup is made.
        DeviceIdentifier.register(BaseApplication.getInstance())

        DeviceID.getOAID(context.applicationContext, object : IGetter {
            override fun onOAIDGetComplete(result: String) {
                // The OAID is saved before update runs. Later updateUserInfo calls return early
                // even if the upload fails.
                BaseModuleSpUtils.getInstance().putString("oaid" , result)
                update(context, callback, result)

            }

            // Errors are dropped. Nothing is stored and callback is not called, so a later
            // updateUserInfo call tries again.
            override fun onOAIDGetError(error: Exception) {
            }
        })

    }



    /**
     * Uploads the given OAID with the cached hardwareInfo as bigdata_pid, a fixed pkg_id, the
     * Android ID and the IMEI. The result goes to callback.
     */
    fun update(context: Context, callback: ApiCallback<BaseResult<GetadswitchResultBean?>>, oaid_update : String) {
        val bean = MMKVUtils.getObject("initSwitchResultBean", GetadswitchResultBean::class.java)

        val updateuseridBean = UpdateuseridBean(
            oaid = oaid_update,
            bigdata_pid = bean?.hardwareInfo?:"",
            pkg_id = "hj_hchjns",
            androidid = DeviceModeUtil.getInstance().getAndroidId(context),
            imei = DeviceModeUtil.getInstance().getIMEI(context)
        )
        Log.e("qin" , "update--------参数"+updateuseridBean)
        api.updateUserIdentity(updateuseridBean)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseCallback<BaseResult<GetadswitchResultBean?>?>() {
                override fun onSuccess(detailBean: BaseResult<GetadswitchResultBean?>?) {
                    if (detailBean != null && detailBean.status == 200) {

                        callback.onSuccess(detailBean)
                        // is_update is set only after the caller's onSuccess returns.
                        BaseModuleSpUtils.getInstance().putBoolean("is_update" , true)
                    } else {
                        callback.onFailure(detailBean?.msg.toString())
                    }
                }

                override fun onFailure(msg: String) {
                    callback.onFailure(msg)
                }

                override fun onFinish() {
                    callback.onFinish()
                }
            })
    }

    /**
     * Sends the same request as update through api, but keeps no callback. The only effect of a
     * result is setting is_update on a 200 status.
     */
    fun updateForLogSend(context: Context, oaid_update : String) {
        val bean = MMKVUtils.getObject("initSwitchResultBean", GetadswitchResultBean::class.java)

        val updateuseridBean = UpdateuseridBean(
            oaid = oaid_update,
            bigdata_pid = bean?.hardwareInfo?:"",
            pkg_id = "hj_hchjns",
            androidid = DeviceModeUtil.getInstance().getAndroidId(context),
            imei = DeviceModeUtil.getInstance().getIMEI(context)
        )
        Log.e("qin" , "update--------参数"+updateuseridBean)
        api.updateUserIdentity(updateuseridBean)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseCallback<BaseResult<GetadswitchResultBean?>?>() {
                override fun onSuccess(detailBean: BaseResult<GetadswitchResultBean?>?) {
                    // This log line is written for every onSuccess, including ones with a non-200
                    // status.
                    Log.e("oaid" , "上报的时候补oaid")
                    if (detailBean != null && detailBean.status == 200) {
                        BaseModuleSpUtils.getInstance().putBoolean("is_update" , true)
                    }
                }

                override fun onFailure(msg: String) {

                }

                override fun onFinish() {

                }
            })
    }
    /**
     * Every map must have non-null "type" and "seq" values. require throws
     * IllegalArgumentException on the caller's thread before anything is sent, so one bad entry
     * drops the whole batch.
     */
    fun sendLog(content: List<Map<String, Any?>>) {
        val logParams = content.map { map ->
            val params = mutableMapOf<String, Any?>()
            // Validate required fields
            require(map["type"] != null) { "type is required" }
            require(map["seq"] != null) { "seq is required" }

            // Copy the entries, excluding null values, with seq as a string
            params.putAll(map.filterValues { it != null })
            params["seq"] = map["seq"].toString()
            params
        }
        Log.e("GlobalApi", "--------logSend logParams: $logParams")

        // No result reaches the caller and failures are ignored. An empty content list is sent as
        // an empty list.
        api_logSend.logSend(logParams)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseCallback<BaseResult<GetadswitchResultBean?>?>() {
                override fun onSuccess(detailBean: BaseResult<GetadswitchResultBean?>?) {

                }

                override fun onFailure(msg: String) {
                }

                override fun onFinish() {
                }
            })
    }

    /**
     * Reads no local state and caches nothing. It passes the server result to callback under the
     * same status 200 rule as getadswitch.
     */
    fun getAppRiskConfig(callback: ApiCallback<BaseResult<AppRiskConfigBean?>?>) {
        api.getAppRiskConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseCallback<BaseResult<AppRiskConfigBean?>?>() {
                override fun onSuccess(detailBean: BaseResult<AppRiskConfigBean?>?) {
                    if (detailBean != null && detailBean.status == 200) {
                        callback.onSuccess(detailBean)
                    } else {
                        // When the message is null, the caller gets "Error", unlike the "null"
                        // text that getadswitch and update pass on.
                        callback.onFailure(detailBean?.msg ?: "Error")
                    }
                }

                override fun onFailure(msg: String) {
                    callback.onFailure(msg)
                }
                override fun onFinish() {
                    callback.onFinish()
                }
            })
    }

}
