// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.paymentsheet

import android.content.Context
import kotlin.coroutines.CoroutineContext

interface PrefsRepository

/** The saved payment choice of one customer, or of the guest when [customerId] is null. */
class DefaultPrefsRepository(val context: Context, val customerId: String?, val workContext: CoroutineContext) : PrefsRepository
