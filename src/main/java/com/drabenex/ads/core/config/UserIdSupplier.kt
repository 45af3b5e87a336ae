/*
 * Supplies a user id, and normalization returns it unchanged by default.
 */
package com.drabenex.ads.core.config

interface UserIdSupplier {
    fun getUserId(): String

    fun normalizeUserId(): String {
        return getUserId()
    }
}
