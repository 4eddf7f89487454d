// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.repository

import com.stripe.android.core.Logger
import kotlin.coroutines.CoroutineContext

class ConsumersApiService(val logger: Logger, val workContext: CoroutineContext)
