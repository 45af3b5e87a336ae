/*
 * Lets this package name the core XTags toggle service with its own name.
 */
package com.drabenex.xads.infrastructure.service

typealias XTagsTogglesService = com.drabenex.ads.core.config.infrastructure.XTagsToggleService
