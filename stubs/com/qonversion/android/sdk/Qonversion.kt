// Stand-in for the Qonversion subscription analytics SDK (an outside service): the one member the app calls.
// Syncing hands the store's purchases to nobody; it only counts the syncs.
package com.qonversion.android.sdk

interface Qonversion {
    fun syncPurchases()

    companion object {
        /** Counts the syncs asked for. */
        var syncs = 0
            private set

        @JvmStatic
        val shared: Qonversion = object : Qonversion {
            override fun syncPurchases() {
                syncs++
            }
        }
    }
}
