/*
 * Ad Manager's server configurator; it adds no members of its own to ServerSupportConfigurator.
 */
package com.drabenex.ads.google.dfp

import com.drabenex.ads.core.config.ServerSupportConfigurator

class DefaultDfpServerConfigurator : ServerSupportConfigurator
