/*
 * Captures the same five values as CompanyLogoPngLoader and, when invoked with an ImageView,
 * forwards them with the view to loadCompanyLogoPng, exactly as that loader does.
 */
package com.dorderio.app.utilities

import android.widget.ImageView
import com.dorderio.app.model.Company

private class CompanyLogoPngRetryLoader(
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
