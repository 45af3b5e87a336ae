/*
 * Reports that initialization has finished by serializing the toggle names to JSON and passing the
 * string to the callback on an IO coroutine, so initialized returns at once.
 */
package com.drabenex.ads.unity

import com.drabenex.ads.unity.domain.JsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal class UnityWrapperInitialized(
    private val initializationCallback: UnityInitializationCallback,
    private val jsonSerializer: JsonSerializer
) {

    fun initialized(toggles: Set<String>) {
        CoroutineScope(Dispatchers.IO).async {
            val json = jsonSerializer.toJson(toggles)
            initializationCallback.initialized(json)
        }
    }
}
