/*
 * Posts restrictedTemplate on the event bus, skipping the post entirely while template is null.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.BusEvent

internal suspend fun PageOrder.checkTemplates() {
    template ?: return

    BusEvent("cmdRestrictedTemplateLoaded", restrictedTemplate).post()
}
