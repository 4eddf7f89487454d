/*
 * Updates the brand kit color asset for key once both the content and color loads have finished,
 * using flags shared with the caller. On error it hides the progress view and reports failure.
 * Otherwise it either PATCHes the existing cached asset with the new color, adds a new asset, or
 * just hides the progress view when the color is transparent.
 */
package com.dorderio.app.fragments.tour

import android.graphics.Color
import com.dorderio.app.AppConfig
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.AssetModel
import com.dorderio.app.model.cachedAssets
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.jsonRequestBody
import com.dorderio.app.utilities.toColorData
import com.dorderio.core.util.setViewVisibility
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Once both brand kit content and colors are loaded, updates the color asset for [key]:
 * patches an existing asset, adds a new one, or just hides the progress view.
 */
internal class SetupPlaceholdersColorsOnActivityResultCheckCompletion2(val contentLoaded: Ref.BooleanRef, val colorsLoaded: Ref.BooleanRef, val error: Ref.BooleanRef, val fragment: SetupPlaceholdersColors, val key: String, val color: Int) {

  suspend operator fun invoke(scope: CoroutineScope) {
    // Nothing happens until both flags are true, so whichever load finishes last does the work.
    if (contentLoaded.element && colorsLoaded.element) {
      if (error.element) {
        fragment.progressView()?.setViewVisibility(8)
        fragment.onLoadFailed()
      } else {
        val contentResId = fragment.brandKit.findContent(key)
        val assetId = contentResId?.assetId
        // The asset is null when the key has no content or no asset id; the !! throws if the cache
        // is null.
        val asset = if (assetId != null) cachedAssets(fragment.brandKit)!!.firstOrNull { it.id == assetId } else null
        val uri = BrandKitAssetType.COLOR.pathFor(fragment.brandKit.brandKitId)

        val assetPath = "$uri/${asset?.id}"

        if (asset != null && color != Color.TRANSPARENT) {
          // Edits a clone so the cached asset keeps its old color until the server accepts the
          // change.
          val _asset = asset.clone()
          _asset.colorData = toColorData(color)

          fragment.progressView()?.setViewVisibility(0)
          FirestarterK<JSONObject>(
            path = assetPath,
            body = jsonRequestBody(_asset.toJson()),
            apiUrl = AppConfig.apiBaseUrl,
            method = MethodType.PATCH
          ) {
            fragment.progressView()?.setViewVisibility(8)
            // A null response is treated as a failure, and the cached asset is left unchanged.
            if (it.data != null) {
              asset.colorData = _asset.colorData
              fragment.applyAsset(asset, key)
            } else {
              fragment.onLoadFailed()
            }
          }
        } else if (color != Color.TRANSPARENT) {
          // A real color with no existing asset creates a new asset.
          fragment.addAsset(AssetModel().also { it.colorData = toColorData(color) }, key)
        } else {
          // A transparent color means there is nothing to save.
          fragment.progressView()?.setViewVisibility(8)
        }
      }
    }
  }
}
