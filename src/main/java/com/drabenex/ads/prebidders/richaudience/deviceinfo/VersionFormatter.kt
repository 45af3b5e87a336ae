/*
 * Pads a version string to three parts: "10" becomes "10.0.0", "10.2" becomes "10.2.0", and
 * anything matching the full pattern, such as "10.2.1-beta", stays as it is.
 */
package com.drabenex.ads.prebidders.richaudience.deviceinfo

internal class VersionFormatter(private val value: String) {

    companion object {
        const val FULL_VERSION = "^(\\d+\\.)(\\d+\\.)((\\d+.+)|(\\d+))"
        const val MIDDLE_VERSION = "^(\\d+\\.)(\\d+)"
    }

    fun format(): String =
            when {
                this.value.match(FULL_VERSION) -> value
                this.value.match(MIDDLE_VERSION) -> "$value.0"
                else -> "$value.0.0"
            }

    private fun String.match(with: String): Boolean = with.toRegex().matches(this)
}
