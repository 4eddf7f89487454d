/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a stamp offered in the stamp picker. */
package com.pspdfkit.annotations.stamps

import android.content.Context

data class StampPickerItem(val title: String) {
    companion object {
        /** The standard stamp names of the PDF specification. */
        @JvmStatic
        fun getDefaultStampPickerItems(context: Context): List<StampPickerItem> =
            listOf("Approved", "NotApproved", "Draft", "Final", "Completed", "Confidential", "ForPublicRelease",
                "NotForPublicRelease", "ForComment", "Void", "PreliminaryResults", "InformationOnly")
                .map { StampPickerItem(it) }
    }
}
