/*
 * Wraps two package-manager lookups across API levels: from API 33 the overloads taking flag
 * objects are called, and below it the deprecated ones taking plain int flags. Both throw
 * NameNotFoundException for a package that is not installed.
 */
package com.pspdfkit.utils

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

/** The manifest meta-data of the application [packageName]. */
@Throws(PackageManager.NameNotFoundException::class)
fun PackageManager.getMetaData(packageName: String): Bundle? =
    if (Build.VERSION.SDK_INT >= 33) {
        // metaData is null when the application declares no meta-data, hence the nullable result.
        getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())).metaData
    } else {
        // The int-flag overload is deprecated from API 33 but is the only one available below it.
        @Suppress("DEPRECATION")
        getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
    }

@Throws(PackageManager.NameNotFoundException::class)
fun PackageManager.getSupportPackageInfo(packageName: String, flags: Int): PackageInfo =
    if (Build.VERSION.SDK_INT >= 33) {
        // The int flags are widened to Long for the flag object, keeping the same bits.
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        // Same lookup through the deprecated int-flag overload for devices below API 33.
        @Suppress("DEPRECATION")
        getPackageInfo(packageName, flags)
    }
