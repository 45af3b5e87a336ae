/*
 * The load states of a preloader, from never loaded through loading to loaded or failed.
 */
package com.drabenex.xads.preloader.domain.services

enum class PreloaderState { NotLoaded, Loading, Loaded, FailedToLoad }
