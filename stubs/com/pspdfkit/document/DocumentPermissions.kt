/* Stand-in for the PDF SDK's public API (the SDK can't be had here): what a reader of a protected document may do. */
package com.pspdfkit.document

enum class DocumentPermissions { PRINTING, MODIFICATION, EXTRACT, ANNOTATIONS_AND_FORMS, FILL_FORMS, EXTRACT_ACCESSIBILITY, ASSEMBLE, PRINT_HIGH_QUALITY }
