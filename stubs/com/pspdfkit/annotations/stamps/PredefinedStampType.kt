/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the standard stamps of the PDF specification and the custom stamp. */
package com.pspdfkit.annotations.stamps

enum class PredefinedStampType(val stampName: String) {
    APPROVED("Approved"), NOT_APPROVED("NotApproved"), DRAFT("Draft"), FINAL("Final"), COMPLETED("Completed"),
    CONFIDENTIAL("Confidential"), VOID("Void"), CUSTOM("Custom"),
}
