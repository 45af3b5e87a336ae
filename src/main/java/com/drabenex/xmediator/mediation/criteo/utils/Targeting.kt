package com.drabenex.xmediator.mediation.criteo.utils

import java.net.URLEncoder

private const val DISPLAY_URL = "crt_displayurl"

/**
 * The targeting with its display URL URL-encoded, as ad server custom targeting carries it.
 */
fun addEncodedUrl(map: Map<String, String>): Map<String, String> =
    map + map[DISPLAY_URL]?.let { mapOf(DISPLAY_URL to URLEncoder.encode(it, "UTF-8")) }.orEmpty()

/**
 * The ad markup ("adm") that loads the bid's creative from its display URL; none without one.
 */
fun toAdm(map: Map<String, String>): Map<String, String> =
    map[DISPLAY_URL]?.let { mapOf("adm" to "<script src=\"$it\"></script>") }.orEmpty()
