package com.dorderio.app.model

/** How a purchase is paid, in the order of the payment method spinner. */
enum class PaymentMethod(val analyticsName: String) {
    GOOGLE("google"),
    CARD("stripe")
}
