// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.uicore.image

import android.content.Context

class StripeImageLoader(val context: Context)
