package com.drabenex.ads.metrics.domain.device

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

class ConnectionInfoRetriever {

    var connectionType: ConnectionType = ConnectionType.UNKNOWN
        private set

    fun retrieve(context: Context) {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return run {
                connectionType = ConnectionType.UNKNOWN
            }
        val info = connectivityManager.activeNetworkInfo
        // A null active network still falls through to the wifi and mobile checks. Only a network
        // known to be disconnected stops here.
        if (info != null && !info.isConnected) {
            connectionType = ConnectionType.UNKNOWN
            return
        }
        // Wifi wins over mobile when both report as connected.
        if (getWifiNetworkInfo(connectivityManager) != null) {
            connectionType = ConnectionType.WIFI
            return
        }
        getMobileNetworkInfo(connectivityManager)?.let { mobileNetworkInfo ->
            connectionType = when (mobileNetworkInfo.subtype) {
                // Subtype codes map to generations. A connected mobile network with an unlisted
                // subtype becomes MOBILE.
                same(TelephonyManager.NETWORK_TYPE_GPRS),
                same(TelephonyManager.NETWORK_TYPE_EDGE),
                same(TelephonyManager.NETWORK_TYPE_CDMA),
                same(TelephonyManager.NETWORK_TYPE_1xRTT),
                same(TelephonyManager.NETWORK_TYPE_IDEN) -> ConnectionType.TWO_G

                same(TelephonyManager.NETWORK_TYPE_UMTS),
                same(TelephonyManager.NETWORK_TYPE_EVDO_0),
                same(TelephonyManager.NETWORK_TYPE_EVDO_A),
                same(TelephonyManager.NETWORK_TYPE_HSDPA),
                same(TelephonyManager.NETWORK_TYPE_HSUPA),
                same(TelephonyManager.NETWORK_TYPE_HSPA),
                same(TelephonyManager.NETWORK_TYPE_EVDO_B),
                same(TelephonyManager.NETWORK_TYPE_EHRPD) -> ConnectionType.THREE_G

                same(TelephonyManager.NETWORK_TYPE_LTE),
                same(TelephonyManager.NETWORK_TYPE_HSPAP) -> ConnectionType.FOUR_G

                else -> ConnectionType.MOBILE
            }
        } ?: run {
            // No connected mobile network, so the type is reset rather than kept from an earlier
            // call.
            connectionType = ConnectionType.UNKNOWN
        }
    }

    private fun getMobileNetworkInfo(connectivityManager: ConnectivityManager): NetworkInfo? {
        val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        return if (networkInfo?.isConnected == true) networkInfo else null
    }

    private fun getWifiNetworkInfo(connectivityManager: ConnectivityManager): NetworkInfo? {
        val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        return if (networkInfo?.isConnected == true) networkInfo else null
    }

    /**
     * Returns its argument unchanged, so the when branches read as a plain list of codes.
     */
    private infix fun same(first: Int) = first
}
