// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.paymentsheet.model

import android.content.res.Resources
import com.stripe.android.uicore.image.StripeImageLoader

sealed class PaymentSelection {
    class IconLoader(val resources: Resources, val imageLoader: StripeImageLoader)
}
