/* Stand-in for the PDF SDK's public API (the SDK can't be had here): scroll direction. */
package com.pspdfkit.configuration.page

enum class PageScrollDirection { HORIZONTAL, VERTICAL }
