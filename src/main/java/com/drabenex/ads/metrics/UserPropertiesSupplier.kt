package com.drabenex.ads.metrics

/**
 * The user's id and tags as user properties; absent values are left out.
 */
internal class UserPropertiesSupplier(
    private val userIdSupplier: UserIdSupplier,
    private val userInfoSupplier: UserInfoSupplier
) : com.drabenex.ads.metrics.domain.UserPropertiesSupplier {
    override suspend fun invoke(): Map<String, String> = listOfNotNull(
        "user_id" to userIdSupplier.getUserId(),
        "tags" to userInfoSupplier.tags.joinToString(","),
        "bi_tags" to userInfoSupplier.biTags.joinToString(","),
        userInfoSupplier.abTags?.let { "ab_tags" to it },
        userInfoSupplier.daysSinceJoin?.let { "days_since_join" to it.toString() }
    ).toMap()
}
