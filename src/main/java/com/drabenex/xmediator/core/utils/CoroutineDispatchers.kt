/*
 * Holds the IO dispatcher, which the constructor lets callers replace.
 */
package com.drabenex.xmediator.core.utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class CoroutineDispatchers(val IO: CoroutineDispatcher = Dispatchers.IO)
