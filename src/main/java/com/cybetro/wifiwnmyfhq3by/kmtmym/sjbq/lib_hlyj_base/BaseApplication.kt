/*
 * Counts the activities that are started to tell when the whole app goes to the background and
 * when it comes back. onCreate stores the singleton, initialises LitePal and registers this object
 * for lifecycle callbacks. Because instance is lateinit, getInstance throws if it is called before
 * onCreate has run.
 */
package com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.taltalio.hchjnshde.ui.activity.HotSplashActivity
import com.taltalio.hchjnshde.ui.activity.SplashActivity
import org.litepal.LitePal

/**
 * The application class. Starts HotSplashActivity when the app returns to the foreground after all
 * of its activities were stopped; a cold start or a return onto a splash screen shows none.
 */
open class BaseApplication : Application(), Application.ActivityLifecycleCallbacks {
    /**
     * The number of activities between onStart and onStop; 0 means none is visible.
     */
    private var startedCount = 0
    private var wasInBackground = false

    interface SDKInitCallback {
        fun onInitSuccess()
        fun onInitFailed(errorCode: Int, errorMsg: String)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        LitePal.initialize(this)
        registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        // The post-increment compares the count from before this start, so only the first activity
        // started after a background period triggers the check: the count goes from 0 to 1 while
        // wasInBackground is true.
        if (startedCount++ == 0 && wasInBackground) {
            wasInBackground = false
            if (activity !is SplashActivity && activity !is HotSplashActivity) {
                // HotSplashActivity is launched from the returning activity's context.
                activity.startActivity(Intent(activity, HotSplashActivity::class.java))
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // A stop caused by rotation or another configuration change does not count as going to the
        // background, since the activity restarts at once.
        if (--startedCount == 0 && !activity.isChangingConfigurations) wasInBackground = true
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private lateinit var instance: BaseApplication

        @JvmStatic
        fun getInstance(): BaseApplication = instance
    }
}
