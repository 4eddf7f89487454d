/* Stand-in for the PDF SDK's public API (the SDK can't be had here): vertical text alignment. */
package com.pspdfkit.annotations

enum class VerticalTextAlignment { TOP, CENTER, BOTTOM }
