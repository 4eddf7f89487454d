// Stand-in for the payment SDK's shipping address model (no address is ever collected here).
package com.stripe.android.paymentsheet.addresselement

class AddressDetails(val name: String? = null)
