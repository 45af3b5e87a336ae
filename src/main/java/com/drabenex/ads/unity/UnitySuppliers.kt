/*
 * Adapts Unity's string suppliers to the SDK's user-id, tags and host suppliers, parsing the tags
 * from JSON on each read.
 */
package com.drabenex.ads.unity

import com.drabenex.ads.UserIdSupplier
import com.drabenex.ads.metrics.HostSupplier
import com.drabenex.xads.domain.platformHost
import com.google.gson.Gson

internal class UnityWrapperUserIdSupplier(private val userIdSupplier: UnityUserIdSupplier) : UserIdSupplier {
    override fun getUserId(): String = userIdSupplier.supply()
}

class UnityWrapperTagsSupplier(private val tagsSupplier: UnityTagsSupplier) {
    /**
     * Parsed anew on each read: empty or null JSON text gives an empty set, and duplicate names
     * collapse.
     */
    val tags: Set<String>
        get() = Gson().fromJson(tagsSupplier.supply(), Array<String>::class.java)?.toSet().orEmpty()
}

/**
 * The XTags host, which metrics use too: UnityContext.environment's platform host.
 */
internal class UnityXTagsHostSupplier(private val isDebug: Boolean) : HostSupplier {
    override fun getHost(): String =
        UnityContext.environment(isDebug).platformHost
}
