package com.drabenex.ads.core.utils

import android.app.Activity

object AdsUtil {
    /**
     * The app's version name, empty when it has none.
     */
    fun getAppVersion(activity: Activity): String =
        activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: ""
}
