/*
 * Adapts the Unity host supplier by appending a slash, so "host" becomes "host/".
 */
package com.drabenex.ads.unity

import com.drabenex.ads.manager.HostSupplier

internal class UnityWrapperHostSupplier(private val unityHostSupplier: UnityHostSupplier) : HostSupplier {

    override fun getHost(): String {
        return unityHostSupplier.supply() + "/"
    }
}
