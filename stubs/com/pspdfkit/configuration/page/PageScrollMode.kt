/* Stand-in for the PDF SDK's public API (the SDK can't be had here): page transition. */
package com.pspdfkit.configuration.page

enum class PageScrollMode { PER_PAGE, CONTINUOUS }
