package com.drabenex.ads.google.admob

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.drabenex.ads.core.space.domain.tracking.ExternalTrackingService
import com.drabenex.ads.core.space.domain.tracking.TrackedEvent
import kotlinx.coroutines.CompletableDeferred

/**
 * A blank screen that closes as soon as it opens. The ad SDKs keep the activity that they are
 * started on; started on this one, they keep none of the host's.
 */
class AdMobLeakActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        created.complete(Unit)
        finish()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: AdMobLeakActivity? = null
        private var started = false
        private val created = CompletableDeferred<Unit>()

        @Suppress("UNUSED_PARAMETER")
        fun getInstance(context: Context): AdMobLeakActivity? = instance

        /**
         * Starts it once. A start that fails is tracked, and nothing waits for it any more.
         */
        fun create(activity: Activity, trackingService: ExternalTrackingService) {
            if (started) return
            started = true
            try {
                activity.startActivity(Intent(activity, AdMobLeakActivity::class.java))
            } catch (e: Exception) {
                trackingService.track(TrackedEvent("admob_leak_activity_error", mapOf("description" to e.message)))
                created.complete(Unit)
            }
        }

        suspend fun createAndWait(activity: Activity, trackingService: ExternalTrackingService) {
            create(activity, trackingService)
            created.await()
        }
    }
}
