/*
 * The core's name for the ad manager's server type.
 */
package com.drabenex.ads.core.config.domain

typealias AdServer = com.drabenex.ads.manager.domain.AdServer
