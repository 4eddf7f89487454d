/*
 * Holds three default credit-pack amounts, in rising order: 5, 10 and 30.
 */
package com.dorderio.app

object Constants {
    const val defaultSmallCreditPackAmount = 5
    const val defaultMediumCreditPackAmount = 10
    const val defaultLargeCreditPackAmount = 30
}
