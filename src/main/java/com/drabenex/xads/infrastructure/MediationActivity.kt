/*
 * Opens a blank activity once per process and lets callers suspend until it has been created. The
 * started flag and the deferred live in the companion, so they outlast every instance.
 */
package com.drabenex.xads.infrastructure

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import kotlinx.coroutines.CompletableDeferred

/**
 * The mediation activity: a blank screen, started once, that closes as soon as it opens.
 */
class MediationActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Completing a second time has no effect, so an instance that is created again leaves
        // awaiters unaffected.
        created.complete(Unit)
        finish()
    }

    companion object {
        private var started = false
        private val created = CompletableDeferred<Unit>()

        fun create(activity: Activity) {
            if (started) return
            started = true
            activity.startActivity(Intent(activity, MediationActivity::class.java))
        }

        suspend fun createAndWait(activity: Activity) {
            create(activity)
            created.await()
        }
    }
}
