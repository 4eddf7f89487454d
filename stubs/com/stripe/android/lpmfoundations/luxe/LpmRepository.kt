// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.lpmfoundations.luxe

import dagger.internal.Factory

class LpmRepository

object LpmRepository_Factory {
    @JvmStatic
    fun create(): Factory<LpmRepository> = Factory { LpmRepository() }
}
