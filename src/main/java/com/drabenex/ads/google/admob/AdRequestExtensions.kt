package com.drabenex.ads.google.admob

import android.content.Context
import com.drabenex.xads.mediation.infrastructure.TestDeviceInfo
import com.google.android.gms.ads.AdRequest

object AdRequestExtensions {

    /**
     * In debug, this device asks for test ads, under the id that TestDeviceInfo gives it.
     */
    fun addTestDevice(builder: AdRequest.Builder, context: Context, isDebug: Boolean): AdRequest.Builder {
        if (!isDebug) return builder
        TestDeviceInfo.init(context)
        return builder.addTestDevice(TestDeviceInfo.getDeviceId())
    }
}
