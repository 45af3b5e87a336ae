/*
 * Exceptions for a failure to save, query or delete stored events; each one keeps the original
 * cause.
 */
package com.drabenex.ads.metrics.domain

class SaveRoomEventsException(message: String, cause: Exception) : Exception(message, cause)

class QueryRoomEventsException(message: String, cause: Exception) : Exception(message, cause)

class DeleteRoomEventsException(message: String, cause: Exception) : Exception(message, cause)
