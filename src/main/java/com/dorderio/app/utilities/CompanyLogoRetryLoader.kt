/*
 * Captures the ten values of a logo load and, when invoked with an ImageView, forwards them to
 * loadCompanyLogo; its fields and call match CompanyLogoLoader's exactly.
 */
package com.dorderio.app.utilities

import android.widget.ImageView
import com.dorderio.app.model.Company
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex

private class CompanyLogoRetryLoader(
    private val scope: androidx.lifecycle.LifecycleCoroutineScope,
    private val company: Company,
    private val shortcutSize: Int,
    private val overrideCompany: Company?,
    private val lock: Mutex,
    private val cache: File,
    private val reloaded: Ref.BooleanRef,
    private val andAppShortcut: Boolean,
    private val defaultLogoResId: Int,
    private val viewHeight: Int
) {
    /**
     * Because lock and reloaded are passed as the same instances on every call, repeated
     * invocations share one Mutex and one flag box.
     */
    operator fun invoke(view: ImageView) =
        loadCompanyLogo(
            view,
            scope,
            company,
            shortcutSize,
            overrideCompany,
            lock,
            cache,
            reloaded,
            andAppShortcut,
            defaultLogoResId,
            viewHeight
        )
}
