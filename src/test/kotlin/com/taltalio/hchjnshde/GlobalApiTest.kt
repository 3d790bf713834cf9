package com.taltalio.hchjnshde

import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.bean.BaseResult
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.bean.GetadswitchResultBean
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.net.ApiCallback
import com.ok.common.api.GlobalApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GlobalApiTest {
    /**
     * onFinish is left empty, so completion is only seen through result; a request that fails
     * fills failure instead, leaves result null, and the waiting test then runs into the idleUntil
     * timeout.
     */
    private class Answer : ApiCallback<BaseResult<GetadswitchResultBean?>> {
        var result: BaseResult<GetadswitchResultBean?>? = null
        var failure: String? = null
        override fun onSuccess(model: BaseResult<GetadswitchResultBean?>?) { result = model }
        override fun onFailure(msg: String) { failure = msg }
        override fun onFinish() {}
    }

    @Test
    fun getadswitchStoresTheAnswersFields() {
        // isWait is set to 1 so that the stored isWait_ISMONITOR value below can be matched
        // against it.
        TestBackend.reset("isWait" to "1")
        val answer = Answer()
        GlobalApi.getadswitch(answer)
        idleUntil("answer") { answer.result != null }
        // The stored hardware info must equal the answer's field and also be non-empty, so an
        // empty field on both sides cannot pass by matching.
        assertEquals(store.getString("hardwareinfo"), answer.result!!.data!!.hardwareInfo)
        assertTrue(store.getString("hardwareinfo").isNotEmpty())
        assertEquals("HJ10086", store.getString("privacyId"))
        assertEquals("1", store.getString("isMonitor"))
        assertEquals("1", store.getString("isWait_ISMONITOR"))
        assertEquals("huawei", store.getString("channelId_get"))
    }

    @Test
    fun updateUserInfoReportsTheOaidOnceAndMarksItUpdated() {
        val backend = TestBackend.reset()
        setAndroidId("device-7")
        val answer = Answer()
        GlobalApi.updateUserInfo(app, answer)
        idleUntil("answer") { answer.result != null }
        assertEquals("device-7", store.getString("oaid"))
        assertTrue(store.getBoolean("is_update"))
        assertEquals("hj_hchjns", backend.identities.single()["pkg_id"])

        // A second call after is_update was stored must not reach the backend again; the 500 ms
        // idle gives a stray request time to arrive before the count of 1 is checked.
        GlobalApi.updateUserInfo(app, Answer())
        idle(500)
        assertEquals(1, backend.identities.size)
    }

    @Test
    fun sendLogRejectsAnEntryWithoutTypeOrSeqAndSendsSeqAsText() {
        val backend = TestBackend.reset()
        // Each list holds an entry that lacks type or has a null seq; the call must throw before
        // anything is sent, so backend.logs stays empty until the valid call below.
        assertThrows(IllegalArgumentException::class.java) { GlobalApi.sendLog(listOf(mapOf("seq" to 1), mapOf("type" to "B1"))) }
        assertThrows(IllegalArgumentException::class.java) { GlobalApi.sendLog(listOf(mapOf("type" to "B1", "seq" to null))) }
        // seq 7 is expected to arrive as the text "7", and the null data field must be absent from
        // the recorded entry.
        GlobalApi.sendLog(listOf(mapOf("type" to "B0101", "seq" to 7, "data" to null)))
        idleUntil("log") { backend.logs.isNotEmpty() }
        assertEquals(mapOf("type" to "B0101", "seq" to "7"), backend.logs.single())
    }
}
