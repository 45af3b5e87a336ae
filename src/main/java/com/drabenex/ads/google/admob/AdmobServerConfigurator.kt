package com.drabenex.ads.google.admob

import com.drabenex.ads.core.config.ServerSupportConfigurator
import com.drabenex.ads.core.config.domain.AdServer

interface AdmobServerConfigurator : ServerSupportConfigurator

class DefaultAdmobServerConfigurator : AdmobServerConfigurator

/**
 * The space factories' matchers: the ad spaces of this one server.
 */
fun embeddedAdSpaceAdServerCallback(adServer: AdServer): (AdServer) -> Boolean = { it == adServer }

fun fullscreenAdSpaceAdServerCallback(adServer: AdServer): (AdServer) -> Boolean = { it == adServer }
