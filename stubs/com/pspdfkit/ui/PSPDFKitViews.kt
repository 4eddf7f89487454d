/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the views of the PDF screen that the SDK's helpers drive. */
package com.pspdfkit.ui

import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton

class PSPDFKitViews(
    val mainPageCreateTextBlockButton: FloatingActionButton?,
    val secondPageCreateTextBlockButton: FloatingActionButton?,
    val createTextBlockButtonsContainer: View?,
)
