/* Stand-in for the PDF SDK's public API (the SDK can't be had here): page layout. */
package com.pspdfkit.configuration.page

enum class PageLayoutMode { SINGLE, DOUBLE, AUTO }
