/*
 * Reacts to bus events carrying an Asset by loading placeholders for it with the current keyword,
 * in a lifecycle-bound coroutine.
 */
package com.dorderio.app.fragments.library

import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Asset
import com.dorderio.app.model.BusEvent
import kotlinx.coroutines.launch

class BrandKitElementsWithPlaceholders<T> : RecycleImagesWithPlaceholders() {

    fun onEventMainThread(event: BusEvent) {
        lifecycleScope.launch {
            (event.data as? Asset)?.let {
                val strippedQuery = currentKeyword()
                loadPlaceholders(it, strippedQuery)
            }
        }
    }

}
