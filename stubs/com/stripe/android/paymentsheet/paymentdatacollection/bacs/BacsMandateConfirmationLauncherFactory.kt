// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.paymentsheet.paymentdatacollection.bacs

class BacsMandateConfirmationLauncherFactory
