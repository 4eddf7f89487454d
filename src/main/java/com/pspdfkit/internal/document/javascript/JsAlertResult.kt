package com.pspdfkit.internal.document.javascript

/** The button that closed a script's alert, with the number scripts see. */
internal enum class JsAlertResult(val buttonNumber: Int) {
    OK(1),
    CANCEL(2),
    NO(3),
    YES(4),
}
