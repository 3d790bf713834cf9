/*
 * Returns a device OAID, preferring the copy cached under "oaid" in BaseModuleSpUtils and
 * otherwise fetching it from the DeviceID library while blocking the caller for up to two seconds.
 * A cached value not yet flagged "is_update" is passed to GlobalApi.updateForLogSend, at most
 * twice per process. A shared lock serializes the fetches and the update calls, and two atomic
 * counters cap the in-memory retries. Both counters reset only when the process restarts.
 */
package com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils

import android.content.Context
import android.util.Log
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.IGetter
import com.ok.common.api.GlobalApi
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object OAIDManager {
    // 更新标记（最多尝试2次）
    private val updateRetryCount = AtomicInteger(0)

    // 普通获取重试计数（最多尝试2次）
    private val retryCount = AtomicInteger(0)

    private val lock = Any()  // 线程锁，用于保证获取 OAID 时的同步

    /**
     * 阻塞式获取OAID
     *
     */
    fun getOAIDBlocking(context: Context): String {
        val oaid = BaseModuleSpUtils.getInstance().getString("oaid")
        val isUpdate = BaseModuleSpUtils.getInstance().getBoolean("is_update", false)
        if (oaid.isNotEmpty()) {
            //有oaid缓存且已经更新过
            if (isUpdate) {
                return oaid
            }
            //有oaid缓存但未更新过且重试次数<2
            else if (updateRetryCount.get() < 2) {
                // Rechecks the flag and the counter under the lock, so two threads that both pass
                // the outer check cannot push a third update.
                synchronized(lock) {
                    if (!BaseModuleSpUtils.getInstance()
                            .getBoolean("is_update", false) && updateRetryCount.get() < 2
                    ) {
                        //重试次数<2且还会缓存还没已更新过,则继续请求SDK更新
                        updateRetryCount.incrementAndGet()

                        Log.d("oaid", "有缓存未同步，执行第 ${updateRetryCount.get()} 次后台更新")
                        GlobalApi.updateForLogSend(context, oaid)

                    }
                }
            }
            return oaid
        }

        //没oaid缓存且重试次数达到2直接返回
        if (retryCount.get() >= 2) {
            return ""
        }

        synchronized(lock) {
            val currentOaid = BaseModuleSpUtils.getInstance().getString("oaid")
            // While this thread waited for the lock, another one may have stored an OAID or used
            // up the retries.
            if (currentOaid.isNotEmpty() || retryCount.get() >= 2) {
                if (currentOaid.isNotEmpty() && !BaseModuleSpUtils.getInstance()
                        .getBoolean("is_update", false)
                ) {
                    GlobalApi.updateForLogSend(context, currentOaid)
                }
                return currentOaid
            }


            // The attempt is counted before the request, so a timeout or an error still uses up
            // one of the two tries.
            retryCount.incrementAndGet()

            val countDownLatch = CountDownLatch(1)  // 等待异步获取 OAID

            DeviceID.getOAID(context, object : IGetter {
                override fun onOAIDGetComplete(result: String) {
                    if (result.isNotEmpty()) {
                        Log.e("oaid", "上报的时候获取的oaid: ${result}")
                        BaseModuleSpUtils.getInstance().putString("oaid", result)
                        GlobalApi.updateForLogSend(context, result)
                    }
                    countDownLatch.countDown()  // 完成时释放 CountDownLatch
                }

                override fun onOAIDGetError(exception: Exception) {
                    countDownLatch.countDown()  // 失败时释放 CountDownLatch
                }
            })

            try {
                // 等待获取到 OAID，设置超时时间为 2 秒
                countDownLatch.await(2, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }

        // After a timeout this reads "" unless the callback has already stored a value; a late
        // callback still caches its result for later calls.
        return BaseModuleSpUtils.getInstance().getString("oaid")
    }
}
