// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.paymentelement.embedded

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.stripe.android.paymentsheet.model.PaymentSelection
import com.stripe.android.paymentsheet.state.PaymentElementLoader

class SharedPaymentElementViewModel(
    val configurationHandler: DefaultEmbeddedConfigurationHandler,
    val paymentOptionDisplayDataFactory: PaymentOptionDisplayDataFactory,
) : ViewModel()

class DefaultEmbeddedConfigurationHandler(val paymentElementLoader: PaymentElementLoader, val savedStateHandle: SavedStateHandle)

class PaymentOptionDisplayDataFactory(val iconLoader: PaymentSelection.IconLoader, val context: Context)

interface SharedPaymentElementViewModelComponent {
    val viewModel: SharedPaymentElementViewModel

    interface Builder {
        fun context(context: Context): Builder

        fun savedStateHandle(savedStateHandle: SavedStateHandle): Builder

        fun build(): SharedPaymentElementViewModelComponent
    }
}
