/*
 * Reports the app id, version and pro flag as string properties, with isPro written as "true" or
 * "false".
 */
package com.drabenex.ads.metrics

import com.drabenex.ads.metrics.domain.UserPropertiesSupplier

internal class AppPropertiesSupplier(private val appConfig: AppConfiguration) : UserPropertiesSupplier {
    override suspend fun invoke(): Map<String, String> = mapOf(
        "app_id" to appConfig.appId,
        "app_version" to appConfig.appVersion,
        "is_pro" to appConfig.isPro.toString()
    )
}
