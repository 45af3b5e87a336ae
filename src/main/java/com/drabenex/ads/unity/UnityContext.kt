package com.drabenex.ads.unity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import com.drabenex.xads.domain.Environment

/**
 * The Unity player's activity, set by UnityAdapter.initialize, and the lifecycle Unity drives.
 */
object UnityContext {
    @SuppressLint("StaticFieldLeak")
    lateinit var currentActivity: Activity

    val applicationContext: Application
        get() = currentActivity.application

    val lifecycleOwner = UnityLifecycleOwner()

    /**
     * The hosts of the maker's servers for tags, metrics and mediation; by default staging in a
     * debug start, else production (the ad-manager host is Unity's host supplier).
     */
    @JvmStatic
    var environment: Environment? = null

    internal fun environment(isDebug: Boolean) =
        environment ?: if (isDebug) Environment.Staging else Environment.Production
}
