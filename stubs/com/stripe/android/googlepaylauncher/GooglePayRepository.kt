// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.googlepaylauncher

import android.content.Context
import com.stripe.android.core.Logger
import com.stripe.android.payments.core.analytics.RealErrorReporter

enum class GooglePayEnvironment { Production, Test }

interface GooglePayRepository

class DefaultGooglePayRepository(
    val context: Context,
    val environment: GooglePayEnvironment,
    val logger: Logger,
    val errorReporter: RealErrorReporter,
) : GooglePayRepository
