/*
 * Wraps the collection of ads the preloader should keep loaded.
 */
package com.drabenex.xads.preloader.domain.model

class PreloadConfigurations(val configurations: Collection<PreloadConfiguration>)
