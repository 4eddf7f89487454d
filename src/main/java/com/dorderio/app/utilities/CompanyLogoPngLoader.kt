/*
 * Stores the arguments for a PNG logo load so that invoke can later apply loadCompanyLogoPng to
 * whichever ImageView it receives, passing the stored values unchanged.
 */
package com.dorderio.app.utilities

import android.widget.ImageView
import com.dorderio.app.model.Company

private class CompanyLogoPngLoader(
    private val andAppShortcut: Boolean,
    private val defaultLogoResId: Int,
    private val company: Company,
    private val viewHeight: Int,
    private val pngUrl: String
) {
    operator fun invoke(view: ImageView) =
        loadCompanyLogoPng(
            view,
            andAppShortcut,
            defaultLogoResId,
            company,
            viewHeight,
            pngUrl
        )
}
