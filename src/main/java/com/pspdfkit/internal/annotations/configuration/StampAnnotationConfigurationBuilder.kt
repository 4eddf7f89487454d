/*
 * Builds stamp annotation configurations supporting the note property and a list of stamp picker
 * items. Items set by the caller are stored with nulls removed. build falls back to the default
 * stamp picker items for the builder's Context only when no list was ever set.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration
import com.pspdfkit.annotations.stamps.StampPickerItem

internal class StampAnnotationConfigurationBuilder(private val context: Context) :
    AnnotationConfigurationBuilder<StampAnnotationConfiguration.Builder>(AnnotationProperty.ANNOTATION_NOTE),
    StampAnnotationConfiguration.Builder {
    override fun build(): StampAnnotationConfiguration {
        // The check is for absence, not emptiness:
        // setAvailableStampPickerItems(mutableListOf(null)) stores an empty list, so no defaults
        // get added.
        if (properties.get(AnnotationConfigurationKey.STAMP_PICKER_ITEMS) == null) {
            val defaultStampPickerItems: List<StampPickerItem> = StampPickerItem.getDefaultStampPickerItems(context)
            properties.put(AnnotationConfigurationKey.STAMP_PICKER_ITEMS, defaultStampPickerItems)
        }
        return StampAnnotationConfigurationImpl(properties)
    }

    override fun setAvailableStampPickerItems(stampPickerItems: MutableList<out StampPickerItem?>): StampAnnotationConfiguration.Builder {
        properties.put(AnnotationConfigurationKey.STAMP_PICKER_ITEMS, stampPickerItems.filterNotNull())
        return getThis()
    }
}
