/*
 * Checks how OAIDManager reads the device's ANDROID_ID, caches it under oaid and reports it to the
 * backend. The setup step first touches TestBackend.stub, so the stub is started and the base url
 * property is set. It then zeroes the manager's two private AtomicInteger retry counters by
 * reflection, because they are held by the singleton and would otherwise carry over from one test
 * to the next.
 */
package com.taltalio.hchjnshde

import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils.OAIDManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class OAIDManagerTest {
    @Before
    fun freshCounters() {
        TestBackend.stub
        listOf("retryCount", "updateRetryCount").forEach {
            (OAIDManager::class.java.getDeclaredField(it).apply { isAccessible = true }.get(OAIDManager) as AtomicInteger).set(0)
        }
    }

    @Test
    fun aLookupStoresAndReportsTheDevicesOaid() {
        val backend = TestBackend.reset()
        setAndroidId("device-9")
        assertEquals("device-9", OAIDManager.getOAIDBlocking(app))
        assertEquals("device-9", store.getString("oaid"))
        idleUntil("report") { store.getBoolean("is_update") }
        assertEquals("device-9", backend.identities.single()["oaid"])
        assertEquals("device-9", OAIDManager.getOAIDBlocking(app))
        idle(300)
        assertEquals(1, backend.identities.size)
    }

    @Test
    fun aCachedOaidNotYetUpdatedIsReportedAtMostTwice() {
        // The update answer fails with status 500, so three lookups of a cached oaid must produce
        // exactly two reports; the extra 500 ms idle makes sure no third report arrives.
        val backend = TestBackend.reset("updateStatus" to 500)
        store.putString("oaid", "cached")
        repeat(3) { assertEquals("cached", OAIDManager.getOAIDBlocking(app)) }
        idleUntil("reports") { backend.identities.size == 2 }
        idle(500)
        assertEquals(2, backend.identities.size)
    }

    @Test
    fun aDeviceWithoutIdIsLookedUpAtMostTwice() {
        setAndroidId(null)
        // Two lookups with no id are expected to use up the lookups. After an id appears, the
        // third call must still return empty, within 500 ms, and store nothing.
        repeat(2) { assertEquals("", OAIDManager.getOAIDBlocking(app)) }
        setAndroidId("late")
        val start = System.currentTimeMillis()
        assertEquals("", OAIDManager.getOAIDBlocking(app))
        assertTrue(System.currentTimeMillis() - start < 500)
        assertEquals("", store.getString("oaid"))
    }
}
