/*
 * Bundles every argument of a logo load except the target view, so the load can run later on any
 * ImageView; invoke forwards them to loadCompanyLogo in the order that function takes.
 */
package com.dorderio.app.utilities

import android.widget.ImageView
import com.dorderio.app.model.Company
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex

private class CompanyLogoLoader(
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
     * The lock and reloaded box are passed as the same instances on each call, so callers holding
     * them see one shared state.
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
