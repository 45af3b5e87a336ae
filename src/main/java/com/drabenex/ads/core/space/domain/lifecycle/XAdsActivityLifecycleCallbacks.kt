/*
 * Lifecycle callbacks with empty bodies; ActivityLifecycleCallbacks delegates to it, so every
 * callback that class receives ends in one of these.
 */
package com.drabenex.ads.core.space.domain.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * The SDK's own reactions to the app's activity lifecycle; none so far.
 */
class XAdsActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    /**
     * Called by ActivityLifecycleCallbacks before it tells its destroy observers.
     */
    override fun onActivityDestroyed(activity: Activity) {}
}
