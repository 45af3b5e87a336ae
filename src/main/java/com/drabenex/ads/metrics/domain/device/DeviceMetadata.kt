package com.drabenex.ads.metrics.domain.device

import android.content.Context
import android.os.Build
import java.util.Locale

/**
 * The device's properties: static ones that hold for the whole run, and dynamic ones read again on
 * each call (the connection, and the advertising id, empty until it has been fetched).
 */
class DeviceMetadata private constructor(private val context: Context) {

    private val advertisingIdRetriever = AdvertisingIdRetriever().apply { fetchAdvertisingId(context) }
    private val connectionInfoRetriever = ConnectionInfoRetriever()

    fun staticProperties(): Map<String, String> = mapOf(
        "device_manufacturer" to Build.MANUFACTURER,
        "device_model" to Build.MODEL,
        "os_version" to Build.VERSION.RELEASE
    )

    fun dynamicProperties(): Map<String, String> {
        connectionInfoRetriever.retrieve(context)
        return mapOf(
            "connection_type" to connectionInfoRetriever.connectionType.name.lowercase(Locale.US),
            "advertising_id" to advertisingIdRetriever.supplier()
        )
    }

    companion object {
        fun fromContext(context: Context) = DeviceMetadata(context.applicationContext)
    }
}
