/*
 * Renders the saved signatures in a lazy column keyed by id and keeps the checked set in
 * remembered state. Every change to that set, and every pick, goes out as a SignatureEvent through
 * onCheck.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.pspdfkit.internal.ui.dialog.signatures.composables.util.SignatureEvent
import com.pspdfkit.signatures.Signature

/**
 * The saved signatures. A tap picks one; a long press starts checking rows, and while rows are checked a tap
 * checks or unchecks. [shouldClearCheckedItems] unchecks all.
 */
@Composable
internal fun SignatureList(
    signatures: List<Signature>,
    onCheck: (SignatureEvent) -> Unit,
    shouldClearCheckedItems: Boolean,
    modifier: Modifier = Modifier,
) {
    val checked = remember { mutableStateListOf<Signature>() }
    // The effect runs on first composition and again only when the flag's value changes. A flag
    // that stays true therefore doesn't clear the checks a second time.
    LaunchedEffect(shouldClearCheckedItems) {
        if (shouldClearCheckedItems) {
            checked.clear()
            onCheck(SignatureEvent.OnCheckedItemsCleared)
        }
    }
    fun toggle(signature: Signature) {
        // remove returns false if the row wasn't checked, so one call either unchecks it or checks
        // it.
        if (!checked.remove(signature)) checked += signature
        onCheck(SignatureEvent.OnCheckedItemsChanged(checked.toList()))
    }
    LazyColumn(modifier) {
        // Keying by id keeps each row attached to its signature when the list is reloaded.
        items(signatures, key = { it.id }) { signature ->
            SignatureListItem(
                signature = signature,
                onSignatureClick = {
                    if (checked.isEmpty()) onCheck(SignatureEvent.OnSignaturePicked(signature)) else toggle(signature)
                },
                onSignatureLongClick = { toggle(signature) },
                isChecked = signature in checked,
                modifier = Modifier.fillMaxWidth().height(80.dp).testTag("PSPDF_SIGNATURE_ITEM_${signature.id}"),
            )
        }
    }
}
