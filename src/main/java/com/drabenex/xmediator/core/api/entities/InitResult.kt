/*
 * What initialize's first listener receives: success, or the failure message.
 */
package com.drabenex.xmediator.core.api.entities

sealed class InitResult {
    data object Success : InitResult()
    data class Error(val message: String) : InitResult()
}
