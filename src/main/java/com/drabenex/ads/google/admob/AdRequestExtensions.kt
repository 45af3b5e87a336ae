package com.drabenex.ads.google.admob

import android.content.Context
import android.provider.Settings
import com.google.android.gms.ads.AdRequest
import java.security.MessageDigest

object AdRequestExtensions {

    /**
     * In debug, this device asks for test ads. Google names a device by the MD5 of its Android id,
     * in upper-case hex.
     */
    fun addTestDevice(builder: AdRequest.Builder, context: Context, isDebug: Boolean): AdRequest.Builder {
        if (!isDebug) return builder
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val deviceId = MessageDigest.getInstance("MD5").digest(androidId.toByteArray()).joinToString("") { "%02X".format(it) }
        return builder.addTestDevice(deviceId)
    }
}
