/*
 * Turns any value, null included, into JSON text.
 */
package com.drabenex.ads.unity.domain

interface JsonSerializer {
    fun toJson(value: Any?): String
}
