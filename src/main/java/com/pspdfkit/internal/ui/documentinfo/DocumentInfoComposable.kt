/*
 * Renders the document info screen in Compose as a themed box that stacks a lazy list of info
 * groups from DocumentInfoState under a floating button that receives the caller's onClick. A
 * toast reports a failed save. The preview builds a one-group sample state and passes it through
 * the same composable.
 */
package com.pspdfkit.internal.ui.documentinfo

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.document.PageBinding
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.documentinfo.DocumentInfoState
import com.pspdfkit.internal.documentinfo.DocumentInfoDimensions

@Composable
internal fun DocumentInfoComposable(
    modifier: Modifier = Modifier,
    state: DocumentInfoState,
    onClick: () -> Unit,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // Rebuilt on every composition from the current context and density, then handed unchanged to
    // each group.
    val values = DocumentInfoDimensions(context, density)

    // Nothing is drawn until a theme is available.
    val themeConfiguration = state.themeConfiguration ?: return
    Box(Modifier.background(Color(themeConfiguration.backgroundColor))) {
        // The caller's modifier sizes the list, not the background box.
        LazyColumn(modifier) {
            val list = state.list
            // Each group gets the shared state, dimensions and theme, plus an empty trailing
            // lambda.
            items(list) { group ->
                DocumentInfoGroupComposable(
                    group,
                    state,
                    context,
                    values,
                    themeConfiguration
                ) {}
            }
        }

        // Declared after the list, so the Box draws it on top at the bottom-end corner.
        DocumentInfoFab(Modifier.align(Alignment.BottomEnd), state, onClick)
    }

    // Because of the early return on a missing theme, this is never registered without one.
    // SideEffect runs after every successful composition, so the toast repeats on each
    // recomposition while savedFailed stays true.
    SideEffect {
        if (state.savedFailed) {
            Toast
                .makeText(
                    context,
                    R.string.pspdf__document_could_not_be_saved,
                    Toast.LENGTH_SHORT
                )
                .show()
        }
    }
}

@Preview
@Composable
fun Preview() {
    val context = LocalContext.current
    val documentInfoGroup = DocumentInfoGroup(
        DocumentInfoGroup.Type.CONTENT,
        context.getString(R.string.pspdf__document_info_content),
        R.drawable.pspdf__ic_outline,
        arrayListOf(
            DocumentInfoItem(
                DocumentInfoItem.Type.TITLE,
                context.getString(R.string.pspdf__document_info_title),
                "Quick Guide",
                true
            ),
            PageBindingDocumentInfoItem(
                context,
                PageBinding.LEFT_EDGE
            )
        )
    )
    // remember keeps the sample state across recompositions of the preview.
    val state = remember {
        return@remember mutableStateOf(
            DocumentInfoState(
                false,
                listOf(documentInfoGroup),
                themeConfiguration = OutlineViewThemeConfiguration(context)
            )
        )
    }

    // The fixed 300 dp height bounds the lazy list inside the preview.
    DocumentInfoComposable(Modifier.fillMaxWidth().height(300.dp), state.value, {
        if (state.value.isInEditingMode) {
            state.value.isInEditingMode
        } else {
            state.value.isInEditingMode
        }
    })
}
