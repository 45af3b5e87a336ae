/*
 * Lifecycle events sent to activity observers; destruction is the only one.
 */
package com.drabenex.ads.core.utils

enum class ActivityLifecycleEventType {
    DESTROYED
}
