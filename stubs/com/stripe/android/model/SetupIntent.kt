// Stand-in for the payment SDK's setup intent model: the fields the app reads.
package com.stripe.android.model

class SetupIntent(val id: String, val clientSecret: String, val paymentMethodId: String?)
