/*
 * Builds the add-new-signature screen: a tab row with one tab per signature creation mode, above
 * the dialog's existing add-new-signature view. The tabs and the view factory share one
 * selected-index state. A tap updates that index and passes the mode to creationModeHandler. A
 * newly attached view starts in the mode of the tab that is already selected.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureCreationMode
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.ui.dialog.signatures.composables.ElectronicSignaturesTabsSelectedTabIndex

internal class AddNewSignatureContent(private val dialogLayout: SignaturePickerDialogLayout) {

    /**
     * Because it is an AnimatedVisibilityScope extension, it can only be called inside an
     * animated-visibility block.
     */
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // One tab per creation mode, in the enum's order: draw, image, type.
        val selectedTab = ElectronicSignaturesTabsSelectedTabIndex
        // Titles are looked up by the tab's position in SignatureCreationMode.entries, so this
        // list must keep the enum's order and length.
        val titles = listOf(R.string.pspdf__signature_draw, R.string.pspdf__signature_image, R.string.pspdf__signature_type)
        Column(Modifier.fillMaxSize()) {
            TabRow(selectedTabIndex = selectedTab.intValue) {
                SignatureCreationMode.entries.forEachIndexed { index, mode ->
                    Tab(
                        selected = selectedTab.intValue == index,
                        onClick = {
                            selectedTab.intValue = index
                            dialogLayout.addNewSignatureLayout.creationModeHandler(mode)
                        },
                        text = { Text(stringResource(titles[index])) },
                        modifier = Modifier.testTag("PSPDF_SIGNATURE_TAB_$mode"),
                    )
                }
            }
            // The factory hands back the dialog's existing add-new layout rather than building a new
            // view, and sets its id, checkbox, listener and the selected tab.
            AndroidView(
                factory = { context ->
                    dialogLayout.addNewSignatureLayout.apply {
                        id = R.id.pspdf__signature_layout_add_new_signature
                        // The store checkbox is shown only under SAVE_IF_SELECTED, and every other
                        // saving strategy hides it.
                        setStoreSignatureCheckboxVisible(
                            dialogLayout.savingStrategy == SignatureSavingStrategy.SAVE_IF_SELECTED,
                        )
                        setListener(dialogLayout)
                        // Syncs the view with the current tab: an index of 2 selects entries[2],
                        // the third mode.
                        creationModeHandler(SignatureCreationMode.entries[selectedTab.intValue])
                    }
                },
                modifier = Modifier.weight(1f),
            )
        }
    }
}
