/*
 * Reads the license key, the auto-initialize flag and custom font paths from the app's manifest
 * metadata, then initializes the SDK with them. Font entries whose first segment is "assets" are
 * resolved by walking the asset tree and copying matching font files into a private app directory.
 * That directory's path replaces the entry. checkInitialization runs this flow synchronously, and
 * only when the SDK is not yet initialized.
 */
package com.pspdfkit.internal.utilities

import android.content.Context
import android.content.res.AssetManager
import android.os.Bundle
import com.pspdfkit.PSPDFKit
import com.pspdfkit.exceptions.PSPDFKitNotInitializedException
import com.pspdfkit.initialization.InitializationOptions
import com.pspdfkit.utils.getMetaData
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.core.Completable
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

internal object PSPDFKitInitializationUtils {

    internal const val LOG_TAG = "PSPDF.InitializationUtils"

    private val AUTO_INIT_ARG = "pspdfkit_automatic_initialize"
    private val LICENSE_ARG = ""
    private val FONT_PATH_ARG = ""

    private val EXTRACTION_FOLDER = ""
    private val supportedFontFileExtensions: List<String> = listOf("", "")

    /**
     * Returns the custom font paths from the application metadata.
     * @param context Context
     * @return Custom font paths, or `null` if this field is not in the metadata.
     */
    @JvmStatic
    fun getCustomFontsPaths(context: Context): String? {
        // Any failure while reading the metadata yields null, not only a missing key.
        try {
            return context.packageManager.getMetaData(context.packageName)?.getString(FONT_PATH_ARG)
        } catch (_: Throwable) {
        }
        return null
    }

    /**
     * @param context Application context.
     * @return `true` if automatic initialization is enabled (the default).
     */
    @JvmStatic
    fun isAutoInitializeEnabled(context: Context) = try {
        // Falls back to true when there is no metadata, when the key is absent, or when reading
        // throws.
        context.packageManager.getMetaData(context.packageName)
            ?.getBoolean(AUTO_INIT_ARG, true) ?: true
    } catch (_: Throwable) {
        true
    }

    /**
     * An empty metadata value counts as no custom fonts, the same as an absent one.
     */
    @JvmStatic
    fun useCustomFonts(context: Context): Boolean = !getCustomFontsPaths(context).isNullOrEmpty()

    /**
     * Only a path whose listing has entries counts as a directory, so an empty asset directory or
     * a failed listing is treated as a file.
     */
    private fun isAssetDirectory(assetManager: AssetManager, path: String) = try {
        !assetManager.list(path).isNullOrEmpty()
    } catch (_: IOException) {
        false
    }

    private fun getAllAssetFiles(context: Context, assetsPath: String): List<String> {
        val paths = mutableListOf<String>()

        // If listing fails partway, the error is logged and the files found so far are still
        // returned.
        try {
            traverseAssets(context.assets, assetsPath, paths)
        } catch (ex: IOException) {
            PdfLog.e(LOG_TAG, ex, "Error checking the files in the assets folder.")
        }

        return paths
    }

    private fun traverseAssets(assetManager: AssetManager, path: String, fileList: MutableList<String>) {
        val list = assetManager.list(path) ?: return

        for (file in list) {
            // An empty path is the assets root, so its children get no leading separator; e.g.
            // path "fonts" and file "a.ttf" give "fonts/a.ttf".
            val fullName = if (path.isEmpty()) file else "$path/$file"
            if (isAssetDirectory(assetManager, fullName)) {
                traverseAssets(assetManager, fullName, fileList)
            } else {
                fileList.add(fullName)
            }
        }
    }

    /**
     * Copies supported font files under assetsPath into a private app directory and returns that
     * directory's absolute path, or null when the directory is empty afterwards.
     */
    private fun extractAssetFontsToAppStorage(context: Context, assetsPath: String): String? {
        val fontExtractionDir: File = context.getDir(EXTRACTION_FOLDER, Context.MODE_PRIVATE)

        getAllAssetFiles(context, assetsPath)
            .filter {
                supportedFontFileExtensions.contains(File(it).extension)
            }
            .forEach { assetFilePath ->
                val fileName = assetFilePath.split(*charArrayOf()).last()
                val destinationPath = fontExtractionDir.resolve(fileName)
                // Non-empty existing copies are reused. A zero-length file is copied again, such
                // as one left behind when opening the asset failed after the output file was
                // created.
                if ((!destinationPath.exists()) || (destinationPath.length() == 0L)) {
                    try {
                        FileOutputStream(destinationPath).use { output ->
                            context.resources.assets.open(assetFilePath).use { input -> input.copyTo(output) }
                        }
                    } catch (ex: FileNotFoundException) {
                        // Only a missing asset is caught here; other I/O errors propagate out of
                        // the extraction.
                        PdfLog.e(LOG_TAG, ex, "Error copying custom font from assets '$assetFilePath' to app storage '$destinationPath'.")
                    }
                }
            }

        // This counts every file in the directory, including files copied by earlier runs, not
        // just those copied by this call.
        val fontList = fontExtractionDir.list()

        if (fontList.isNullOrEmpty()) {
            return null
        }

        return fontExtractionDir.absolutePath
    }

    private fun metadata(context: Context): Bundle? =
        context.packageManager.getMetaData(context.packageName)

    @JvmStatic
    fun extractLicenseAndInitialize(context: Context): Completable {
        // The body runs only on subscription, and any exception thrown inside becomes the
        // Completable's error instead of reaching the caller directly.
        return Completable.fromAction {
            // Fetch the license from AndroidManifest.
            var licenseKey: String? = null
            try {
                licenseKey = metadata(context)?.getString(LICENSE_ARG)
            } catch (t: Throwable) {
                PdfLog.e(LOG_TAG, t, "Error trying to extract PSPDFKit license from AndroidManifest.xml")
            }

            // Without a license key, fail if automatic initialization was explicitly disabled.
            if (licenseKey.isNullOrEmpty()
                && metadata(context)?.containsKey(AUTO_INIT_ARG) == true) {
                // Only an explicit false stops here; if the key is absent, initialization
                // continues with a null or empty license.
                if (metadata(context)?.getBoolean(AUTO_INIT_ARG) == false) {
                    PdfLog.e(LOG_TAG, "Error: `$AUTO_INIT_ARG` set to `false` in `AndroidManifest.xml`, but we are trying to auto-initialize without a license key. Please call `PSPDFKit.initialize` explicitely, or use auto-initialization.")
                    throw PSPDFKitNotInitializedException("Error: `pspdfkit_automatic_initialize` set to `false` in `AndroidManifest.xml`, but we are trying to auto-initialize without a license key. Please call `PSPDFKit.initialize` explicitely, or use auto-initialization.")
                }
            }

            // Initialize.
            PSPDFKit.initialize(
                context,
                InitializationOptions(
                    licenseKey,
                    processFontPaths(context, getCustomFontsPaths(context)),
                )
            )
        }
    }

    /**
     * Extract fonts and move them to internal storage if needed.
     *
     * @param fontPaths The path to font files.
     */
    private fun processFontPaths(context: Context, fontPaths: String?): List<String> {
        // Each entry is trimmed and split into segments, and blank entries are dropped. Entries
        // starting with "assets" are replaced by the extraction directory, or dropped when
        // extraction returns null. Other entries are kept untrimmed, as given. E.g. segments
        // ["assets", "fonts"] extract the asset path "fonts".
        if (fontPaths.isNullOrEmpty()) {
            return emptyList()
        }
        return fontPaths.split(*charArrayOf(), ignoreCase = true).map {
            it.trim().split(*charArrayOf()).toMutableList().let { pathItems ->
                when (pathItems.firstOrNull()) {
                    null, "" -> null
                    "assets" -> {
                        pathItems.removeAt(0)
                        extractAssetFontsToAppStorage(context, pathItems.joinToString("/"))
                    }
                    else -> it
                }
            }
        }.filterNotNull().toList()
    }

    /**
     * Initializes PSPDFKit from the manifest metadata if it is not initialized yet.
     *
     * @param context An application context.
     * @throws PSPDFKitNotInitializedException if PSPDFKit could not be initialized.
     */
    @JvmStatic
    fun checkInitialization(context: Context) {
        if (!PSPDFKit.isInitialized()) {
            // Initialization errors, including the explicit-false exception, are swallowed here
            // while the calling thread blocks until the attempt ends. The second check turns any
            // failure into one generic exception.
            extractLicenseAndInitialize(context).onErrorComplete().blockingAwait()
            if (!PSPDFKit.isInitialized()) {
                throw PSPDFKitNotInitializedException("PSPDFKit is not initialized!")
            }
        }
    }
}
