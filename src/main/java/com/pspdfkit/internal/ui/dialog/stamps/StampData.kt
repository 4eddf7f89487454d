package com.pspdfkit.internal.ui.dialog.stamps

import android.graphics.PointF
import com.pspdfkit.annotations.stamps.StampPickerItem

/** What the stamp picker shows and where its stamp goes: set by the stamp tool through [StampPickerViewmodel.updateStampData]. */
data class StampData(
    val customStampCreatorOpen: Boolean = false,
    val pageIndex: Int = 0,
    val touchedPoint: PointF? = null,
    val items: List<StampPickerItem> = emptyList(),
    val isFullscreen: Boolean = false,
    val selectedCount: Int = 0,
)
