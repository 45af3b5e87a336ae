/*
 * A partner as the waterfall JSON sends it: its name and cpm.
 */
package com.drabenex.ads.metrics.infrastructure.ecpm.dto

import com.google.gson.annotations.SerializedName

data class PartnerDTO(
    @SerializedName("name") val name: String,
    @SerializedName("cpm") val cpm: Float
)
