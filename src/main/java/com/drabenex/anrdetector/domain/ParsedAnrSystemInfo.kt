/*
 * Holds a required type and four optional, mutable text fields, and flattens them into a string
 * map on demand.
 */
package com.drabenex.anrdetector.domain

internal data class ParsedAnrSystemInfo(
    val type: String,
    var action: String? = null,
    var appPackage: String? = null,
    var component: String? = null,
    var data: String? = null
) {
    fun toMap(): Map<String, String> = hashMapOf<String, String>().apply {
        this["type"] = type

        // A field gets a key only when it is non-null, so a missing field is absent from the map.
        // this@apply is needed because run rebinds this to the field value.
        action?.run {
            this@apply["action"] = this
        }
        appPackage?.run {
            this@apply["appPackage"] = this
        }
        component?.run {
            this@apply["component"] = this
        }
        data?.run {
            this@apply["data"] = this
        }
    }

}
