/*
 * Identifies a stored banner view by space name and banner configuration, both compared by value.
 */
package com.drabenex.xads.sponsored.domain.repository

import com.drabenex.xads.sponsored.domain.model.BannerConfiguration

data class BannerKey(val spaceName: String, val configuration: BannerConfiguration)
