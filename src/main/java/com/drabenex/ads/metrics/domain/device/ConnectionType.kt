/*
 * Connection kinds; DeviceMetadata reports one lowercased, e.g. FOUR_G as "four_g".
 */
package com.drabenex.ads.metrics.domain.device

enum class ConnectionType {
    UNKNOWN, WIFI, TWO_G, THREE_G, FOUR_G, MOBILE
}
