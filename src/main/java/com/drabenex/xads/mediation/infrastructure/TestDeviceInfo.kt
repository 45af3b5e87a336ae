/*
 * Derives a device identifier from ANDROID_ID as an uppercase MD5 hex string and caches it for the
 * whole process. Until init runs, or when ANDROID_ID is empty, getDeviceId returns an empty
 * string.
 */
package com.drabenex.xads.mediation.infrastructure

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

object TestDeviceInfo {
    private var currentDeviceId: String? = null
    private const val MD5 = "MD5"

    fun getDeviceId(): String = currentDeviceId ?: ""

    fun init(context: Context) {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        currentDeviceId = if (TextUtils.isEmpty(androidId)) {
            ""
        } else {
            md5(androidId).uppercase(Locale.getDefault())
        }
    }

    @Suppress("MagicNumber")
    private fun md5(s: String): String {
        try {
            val digest = MessageDigest.getInstance(MD5)
            digest.update(s.toByteArray())
            val messageDigest = digest.digest()
            val hexString = StringBuilder()
            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF turns the signed byte into 0..255, so byte -1 gives "ff"
                // rather than a sign-extended value; the padding loop turns 10 into "0a".
                var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
                while (h.length < 2) h = "0$h"
                hexString.append(h)
            }
            return hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        // Reached only when MD5 is unavailable, after the stack trace is printed.
        return ""
    }
}
