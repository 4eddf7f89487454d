// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.core.utils

import android.content.Context
import dagger.internal.Factory
import javax.inject.Provider

class DurationProvider

class RealUserFacingLogger(val context: Context)

object RealUserFacingLogger_Factory {
    @JvmStatic
    fun create(context: Provider<Context>): Factory<RealUserFacingLogger> = Factory { RealUserFacingLogger(context.get()) }
}
