/*
 * Host apps can name the core's user-id supplier from this package.
 */
package com.drabenex.ads

typealias UserIdSupplier = com.drabenex.ads.core.config.UserIdSupplier
