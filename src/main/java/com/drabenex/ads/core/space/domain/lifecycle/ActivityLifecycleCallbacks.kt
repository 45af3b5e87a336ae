/*
 * Forwards every activity lifecycle callback to the delegate and adds per-activity destroy
 * observers. register files an observer under its activity. onActivityDestroyed lets the delegate
 * run, then hands each observer for that activity one DESTROYED event.
 */
package com.drabenex.ads.core.space.domain.lifecycle

import android.app.Activity
import android.app.Application
import com.drabenex.ads.core.utils.ActivityLifecycleEventType
import com.drabenex.ads.core.utils.Observer
import java.util.WeakHashMap

/**
 * Tells the observers registered for an activity when it is destroyed, then forgets them.
 */
class ActivityLifecycleCallbacks(private val delegate: XAdsActivityLifecycleCallbacks) :
    Application.ActivityLifecycleCallbacks by delegate {

    class ActivityLifecycleEvent(val type: ActivityLifecycleEventType)

    /**
     * Weak keys let an activity that never reaches onActivityDestroyed be collected along with its
     * list.
     */
    private val observers = WeakHashMap<Activity, MutableList<Observer<ActivityLifecycleEvent>>>()

    @Synchronized
    fun register(observer: Observer<ActivityLifecycleEvent>, activity: Activity) {
        /**
         * Registering the same observer twice adds it twice, so it is told twice.
         */
        observers.getOrPut(activity) { mutableListOf() }.add(observer)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The delegate runs before any observer is told.
        delegate.onActivityDestroyed(activity)
        val destroyed = ActivityLifecycleEvent(ActivityLifecycleEventType.DESTROYED)
        // The list is taken out under the lock and notified outside it, so observer code never
        // runs holding the lock, and an observer that registers again for this activity starts a
        // new list.
        synchronized(this) { observers.remove(activity) }?.forEach { it.notify(destroyed) }
    }
}
