/*
 * Serialises values to JSON text through one Gson instance kept per serializer.
 */
package com.drabenex.ads.unity.infrastructure

import com.drabenex.ads.unity.domain.JsonSerializer
import com.google.gson.Gson

class GsonSerializer : JsonSerializer {
    private val gson = Gson()

    override fun toJson(value: Any?): String = gson.toJson(value)
}
