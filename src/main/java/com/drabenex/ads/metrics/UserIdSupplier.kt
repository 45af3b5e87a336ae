package com.drabenex.ads.metrics

interface UserIdSupplier {
    fun getUserId(): String
}
