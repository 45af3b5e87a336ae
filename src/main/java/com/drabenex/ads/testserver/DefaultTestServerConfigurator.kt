/*
 * Adds nothing to ServerSupportConfigurator; it only supplies a concrete instance of it.
 */
package com.drabenex.ads.testserver

import com.drabenex.ads.core.config.ServerSupportConfigurator

class DefaultTestServerConfigurator : ServerSupportConfigurator
