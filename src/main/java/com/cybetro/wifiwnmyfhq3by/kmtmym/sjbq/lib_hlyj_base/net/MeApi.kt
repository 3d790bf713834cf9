/*
 * Declares the Retrofit endpoints: three POST calls that send JSON bodies and one GET. Each
 * returns an RxJava Observable of BaseResult, and the three POST calls type their data as
 * GetadswitchResultBean.
 */
package com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.net

import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.bean.BaseResult
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.bean.GetadswitchBean
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.bean.GetadswitchResultBean
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.bean.UpdateuseridBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface MeApi {
    @POST("api/getAdSwitch")
    fun getAdSwitch(@Body bean: GetadswitchBean): Observable<BaseResult<GetadswitchResultBean?>>

    @POST("api/updateUserIdentity")
    fun updateUserIdentity(@Body bean: UpdateuseridBean): Observable<BaseResult<GetadswitchResultBean?>>

    @POST("api/logSend")
    fun logSend(@Body logs: @JvmSuppressWildcards List<Map<String, Any?>>): Observable<BaseResult<GetadswitchResultBean?>>

    @GET("api/getAppRiskConfig")
    fun getAppRiskConfig(): Observable<BaseResult<AppRiskConfigBean?>>
}
