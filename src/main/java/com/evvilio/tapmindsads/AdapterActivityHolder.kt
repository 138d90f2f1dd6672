/*
 * Keeps a weakly held Activity and a resumed flag, both guarded by the object's monitor. register
 * seeds them from a given Activity and installs lifecycle callbacks on the Application, and those
 * callbacks keep them current afterwards. Blocks queued by runWhenResumed are drained by the next
 * onActivityResumed and run after the lock is released. timeoutMs and currentLoadDeadlineAtMs are
 * volatile and are read and written without the lock.
 */
package com.evvilio.tapmindsads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Keeps the host's current Activity (weakly) and the load timeout the adapters use. [register]
 * takes an Activity or any Context; with the Application it follows resumed activities, and
 * [runWhenResumed] runs a block now if an activity is resumed, else at the next resume.
 */
object AdapterActivityHolder {
    /**
     * Defaults to 10 000 ms; volatile so a value set on one thread is seen on another without
     * taking the monitor.
     */
    @Volatile
    var timeoutMs: Long = 10_000L

    @Volatile
    var currentLoadDeadlineAtMs: Long = 0L

    private var activityRef: WeakReference<Activity>? = null
    /**
     * Describes only the Activity in activityRef; the pause and destroy callbacks act only when
     * their Activity is that same one.
     */
    private var resumed = false
    private var callbacksApp: Application? = null
    private val pending = mutableListOf<() -> Unit>()

    @get:JvmName("currentActivity")
    val activity: Activity?
        get() = getActivity()

    @JvmStatic
    fun getActivity(): Activity? = activityRef?.get()

    @JvmStatic
    @Synchronized
    fun register(ctx: Context) {
        if (ctx is Activity) {
            // Only a different Activity resets the flag, judged by whether it is still alive;
            // registering the same Activity again keeps what the lifecycle callbacks last set.
            if (activityRef?.get() !== ctx) resumed = !ctx.isFinishing && !ctx.isDestroyed
            activityRef = WeakReference(ctx)
        }
        // A Context whose application context is not an Application stops here, with only the
        // Activity recorded and no callbacks installed.
        val app = ctx.applicationContext as? Application ?: return
        // Callbacks are installed at most once per Application; moving to another Application
        // removes them from the old one first, so each event arrives once.
        if (callbacksApp === app) return
        callbacksApp?.unregisterActivityLifecycleCallbacks(lifecycle)
        callbacksApp = app
        app.registerActivityLifecycleCallbacks(lifecycle)
    }

    @JvmStatic
    fun runWhenResumed(block: () -> Unit) {
        // The check and the enqueue share one lock, so a resume between them cannot miss the
        // block; the block itself runs after the lock is released.
        val runNow = synchronized(this) {
            val act = getActivity()
            (resumed && act != null && !act.isFinishing && !act.isDestroyed).also { if (!it) pending.add(block) }
        }
        if (runNow) block()
    }

    private val lifecycle = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            // The queue is copied and cleared under the lock and then run outside it; blocks
            // queued after this point see resumed as true and run at once.
            val blocks = synchronized(this@AdapterActivityHolder) {
                activityRef = WeakReference(activity)
                resumed = true
                pending.toList().also { pending.clear() }
            }
            blocks.forEach { it() }
        }

        override fun onActivityPaused(activity: Activity) {
            // Only a pause of the tracked Activity clears the flag; a pause of any other Activity
            // leaves it as is.
            synchronized(this@AdapterActivityHolder) { if (activity === getActivity()) resumed = false }
        }

        override fun onActivityDestroyed(activity: Activity) {
            // With the reference gone, runWhenResumed queues its blocks until some Activity
            // resumes.
            synchronized(this@AdapterActivityHolder) { if (activity === getActivity()) activityRef = null }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }
}
