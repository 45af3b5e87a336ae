/*
 * Classifies the device's current network as a ConnectionType and stores it in connectionType,
 * which callers read after calling retrieve. Each call overwrites the previous value. Wi-Fi wins
 * over mobile, and mobile subtypes are grouped into 2G, 3G, 4G or generic mobile.
 */
package com.drabenex.ads.metrics.domain.device

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

class ConnectionInfoRetriever {

    var connectionType: ConnectionType = ConnectionType.UNKNOWN
        private set

    fun retrieve(context: Context) {
        // Without a ConnectivityManager the type resets to UNKNOWN and the method returns at once.
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return run {
                connectionType = ConnectionType.UNKNOWN
            }
        val info = connectivityManager.activeNetworkInfo
        // An active network that is not connected gives UNKNOWN; a null active network still falls
        // through to the Wi-Fi and mobile checks.
        if (info != null && !info.isConnected) {
            connectionType = ConnectionType.UNKNOWN
            return
        }
        // Checked before mobile, so a device connected to both reports WIFI.
        if (getWifiNetworkInfo(connectivityManager) != null) {
            connectionType = ConnectionType.WIFI
            return
        }
        getMobileNetworkInfo(connectivityManager)?.let { mobileNetworkInfo ->
            connectionType = when (mobileNetworkInfo.subtype) {
                // Maps telephony subtypes to generations; for example, NETWORK_TYPE_LTE gives
                // FOUR_G, and any subtype not listed here gives MOBILE.
                TelephonyManager.NETWORK_TYPE_GPRS,
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN -> ConnectionType.TWO_G

                TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_EHRPD -> ConnectionType.THREE_G

                TelephonyManager.NETWORK_TYPE_LTE,
                TelephonyManager.NETWORK_TYPE_HSPAP -> ConnectionType.FOUR_G

                else -> ConnectionType.MOBILE
            }
        } ?: run {
            // Reached when no mobile network is connected either.
            connectionType = ConnectionType.UNKNOWN
        }
    }

    /**
     * Returns the mobile NetworkInfo only when it reports connected, otherwise null;
     * getWifiNetworkInfo does the same for Wi-Fi.
     */
    private fun getMobileNetworkInfo(connectivityManager: ConnectivityManager): NetworkInfo? {
        val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        return if (networkInfo?.isConnected == true) networkInfo else null
    }

    private fun getWifiNetworkInfo(connectivityManager: ConnectivityManager): NetworkInfo? {
        val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        return if (networkInfo?.isConnected == true) networkInfo else null
    }
}
