/*
 * Makes the core user-id supplier usable under the metrics package.
 */
package com.drabenex.ads.metrics

typealias UserIdSupplier = com.drabenex.ads.core.config.UserIdSupplier
