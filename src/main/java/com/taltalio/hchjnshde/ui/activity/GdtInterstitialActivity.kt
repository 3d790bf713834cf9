/*
 * Forwards window, service and activity-start work to a Context handed in at construction, so code
 * that needs an Activity object can be given this one. Setup happens entirely in the init block.
 * Start calls add FLAG_ACTIVITY_NEW_TASK whenever the wrapped Context is not itself an Activity,
 * because Android requires a new task when starting from a non-Activity context.
 */
package com.taltalio.hchjnshde.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import java.lang.reflect.Field

/**
 * 以给定的 Context 充当 Activity，系统服务和页面跳转都转交给该 Context
 */
class GdtInterstitialActivity(private val context: Context) :Activity() {
    init {
        // Runs first so that ContextWrapper lookups such as resources resolve through the given
        // Context.
        attachBaseContext(context)
        try {
            // 通过反射把 mApplication 设为传入 Context 的 Application
            @SuppressLint("DiscouragedPrivateApi") val field: Field =
                this.javaClass.superclass!!.getDeclaredField("mApplication")
            field.isAccessible = true
            field[this] = context.applicationContext
        } catch (ignored: Throwable) {
        }
    }

    override fun getWindowManager(): WindowManager {
        // Views get added through the wrapped Context's window manager rather than through any
        // window of this object.
        return context.getSystemService(WINDOW_SERVICE) as WindowManager
    }

    override fun getSystemService(name: String): Any? {
        return context.getSystemService(name)
    }

    override fun startActivity(intent: Intent?) {
        // An Activity Context starts the intent in its own task. A null intent passes through
        // without a flag.
        if (context !is Activity) {
            intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    override fun startActivity(intent: Intent?, options: Bundle?) {
        if (context !is Activity) {
            intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent, options)
    }

    override fun startActivities(intents: Array<Intent?>?) {
        if (context !is Activity) {
            // A null array skips flagging and null entries are skipped one by one. The array
            // itself is then forwarded unchanged.
            if (intents != null) {
                for (intent in intents) {
                    intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
        }
        context.startActivities(intents)
    }

    override fun startActivities(intents: Array<out Intent?>?, options: Bundle?) {
        if (context !is Activity) {
            if (intents != null) {
                for (intent in intents) {
                    intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
        }
        context.startActivities(intents, options)
    }
}
