/*
 * Holds the credit pack screen in a StateFlow and sends one-off effects through a buffered channel
 * read as a flow. selectProduct and showDetails copy new values into the state, and buy reads the
 * selected pack from it to send a Purchase effect.
 */
package com.dorderio.app.viewmodel.credits

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The credit pack screen: the selected pack with its price, and the listing whose details are shown. */
data class CreditPacksState(val selected: String? = null, val price: String? = null, val details: SkuDetails? = null)

sealed class CreditPacksEffect {
    class Rewarded(val sku: String?) : CreditPacksEffect()
    object Finished : CreditPacksEffect()
    /** The user confirmed buying [sku]. */
    class Purchase(val sku: String) : CreditPacksEffect()
}

class CreditPacksViewModel : ViewModel() {
    private val state = MutableStateFlow(CreditPacksState())
    val uiState: StateFlow<CreditPacksState> = state
    /**
     * An effect goes to one collector and waits in the buffer while nothing collects, whereas the
     * state flow keeps only its latest value.
     */
    private val effectChannel = Channel<CreditPacksEffect>(Channel.BUFFERED)
    val effects: Flow<CreditPacksEffect> = effectChannel.receiveAsFlow()

    fun selectProduct(product: String, price: String?) = state.update { it.copy(selected = product, price = price) }

    fun showDetails(details: SkuDetails?) = state.update { it.copy(details = details) }

    /** Buys the selected pack. */
    fun buy() {
        // With no pack selected, buy sends nothing.
        val product = state.value.selected ?: return
        viewModelScope.launch { effectChannel.send(CreditPacksEffect.Purchase(product)) }
    }
}
