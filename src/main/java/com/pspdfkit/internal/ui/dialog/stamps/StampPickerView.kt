/*
 * Hosts the stamp picker as one ComposeView whose content reads three Compose states: the stamp
 * items, the fullscreen flag and the custom stamp being edited. The setters replace these states
 * and the content recomposes. setCustomStampAnnotation and goBack switch between the grid and the
 * custom stamp creator. Picks leave through Callbacks, with false for grid stamps and true for
 * accepted custom stamps. release disposes the composition.
 */
package com.pspdfkit.internal.ui.dialog.stamps

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.widget.FrameLayout
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Checkbox
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import com.pspdfkit.R
import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.ui.dialog.stamps.composables.CustomStampAcceptButton
import com.pspdfkit.internal.ui.dialog.stamps.composables.CustomStampClickAction
import com.pspdfkit.internal.ui.dialog.stamps.composables.CustomStampColorInitializer
import com.pspdfkit.internal.ui.dialog.stamps.composables.CustomStampTextInitializer
import com.pspdfkit.internal.ui.dialog.stamps.composables.DateCheckedInitializer
import com.pspdfkit.internal.ui.dialog.stamps.composables.StampGridLazyGridContent
import com.pspdfkit.internal.ui.dialog.stamps.composables.StampPickerStyleHelper
import com.pspdfkit.internal.ui.dialog.stamps.composables.StampPickerValues
import com.pspdfkit.internal.ui.dialog.stamps.composables.TimeCheckedInitializer
import com.pspdfkit.internal.ui.dialog.stamps.composables.createStampDrawable
import com.pspdfkit.internal.ui.dialog.stamps.composables.getDate
import com.pspdfkit.internal.ui.dialog.stamps.composables.updatePickerItem
import com.pspdfkit.internal.utilities.PresentationUtils

/** The stamp picker's content: the grid of stamps and the custom stamp creator (text, colour, date and time). */
@SuppressLint("ViewConstructor")
internal class StampPickerView(context: Context, isFullscreen: Boolean, private val callbacks: Callbacks) : FrameLayout(context) {

    /**
     * The flag tells where the stamp came from: false from the grid and true from the custom stamp
     * creator's accept button.
     */
    interface Callbacks {
        fun onStampPicked(stampType: StampPickerItem, openCustomStampCreator: Boolean)
        fun onDismiss()
    }

    private val styling = StampPickerStyleHelper(context)
    /**
     * These are Compose state, so the setters below take effect by recomposition instead of by
     * rebuilding views.
     */
    private val items = mutableStateOf<List<StampPickerItem>>(emptyList())
    private val fullscreen = mutableStateOf(isFullscreen)

    /** The custom stamp being made; null while the grid shows. */
    private val customStamp = mutableStateOf<StampPickerItem?>(null)
    /**
     * The content is set here but is composed only once the view is attached to a window.
     */
    private val composeView = ComposeView(context).apply { setContent { PickerContent() } }

    init {
        addView(composeView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Switches the grid between two columns (fullscreen) and three.
     */
    fun setFullscreen(isFullscreen: Boolean) {
        fullscreen.value = isFullscreen
    }

    fun setItems(items: List<StampPickerItem>) {
        this.items.value = items
    }

    /** Opens the custom stamp creator on [item]. */
    fun setCustomStampAnnotation(item: StampPickerItem) {
        customStamp.value = item
    }

    /**
     * True while the custom stamp creator is open; goBack then returns to the grid.
     */
    fun canGoBack(): Boolean = customStamp.value != null

    fun goBack() {
        customStamp.value = null
    }

    fun release() {
        composeView.disposeComposition()
    }

    @Composable
    private fun PickerContent() {
        val context = LocalContext.current
        // Rebuilt on each composition from the current context and density, so sizes follow
        // configuration changes.
        val values = StampPickerValues(context, LocalDensity.current)
        // Background and text colours are colour ints from StampPickerStyleHelper, wrapped in
        // Compose Color.
        Column(Modifier.fillMaxSize().background(Color(styling.gridBackground))) {
            Row(Modifier.fillMaxWidth().padding(values.headerPadding), verticalAlignment = Alignment.CenterVertically) {
                // The header button calls onDismiss in both modes; only its icon changes. The icon
                // reads canGoBack, so it follows customStamp.
                IconButton(onClick = { callbacks.onDismiss() }, modifier = Modifier.testTag("stamp_picker_back")) {
                    Image(painterResource(if (canGoBack()) R.drawable.pspdf__ic_arrow_back else R.drawable.pspdf__ic_close), null)
                }
                Text(stringResource(R.string.pspdf__annotation_type_stamp), color = Color(styling.textColor))
            }
            val custom = customStamp.value
            if (custom == null) {
                // remember keeps one CUSTOM template while this branch stays composed. It is built
                // again after the creator has been shown and the grid returns. The click action
                // gets this template together with the setter for customStamp.
                val template = remember { StampPickerItem.fromPredefinedType(context, PredefinedStampType.CUSTOM).build() }
                Text(
                    stringResource(R.string.pspdf__custom_stamp),
                    color = Color(styling.textColor),
                    modifier = Modifier.fillMaxWidth().testTag("custom_stamp")
                        .clickable(onClick = CustomStampClickAction({ customStamp.value = it }, template))
                        .padding(values.horizontalPadding),
                )
                // A tap on a grid item reports that item with openCustomStampCreator set to false.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(if (fullscreen.value) 2 else 3),
                    modifier = Modifier.fillMaxSize().padding(horizontal = values.horizontalPadding),
                    content = StampGridLazyGridContent(items.value, values) { callbacks.onStampPicked(it, false) },
                )
            } else {
                // While a stamp is being made, the creator replaces both the custom stamp row and
                // the grid.
                CustomStampCreator(custom, values)
            }
        }
    }

    @Composable
    private fun CustomStampCreator(custom: StampPickerItem, values: StampPickerValues) {
        val context = LocalContext.current
        // These are keyed on custom, so the text, colour and checkboxes start again from their
        // initializers whenever a different stamp is being made.
        val text = remember(custom) { CustomStampTextInitializer() }
        val color = remember(custom) { CustomStampColorInitializer() }
        val dateChecked = remember(custom) { DateCheckedInitializer() }
        val timeChecked = remember(custom) { TimeCheckedInitializer() }
        // The subtitle is recomputed on every composition from the two checkboxes.
        val subtitle = getDate(context, dateChecked.value, timeChecked.value)
        val pickerItem = remember(custom) { mutableStateOf<StampPickerItem?>(null) }
        // Rebuilt on every composition from the current text, colour and subtitle. The accept
        // button gets this state holder rather than a fixed value.
        pickerItem.value = updatePickerItem(context, color.intValue, text.value, subtitle, custom)
        Box(Modifier.fillMaxSize().padding(values.horizontalPadding)) {
            Column {
                // No preview is shown when createStampDrawable returns null; otherwise the
                // drawable is converted to a bitmap on each composition.
                createStampDrawable(context, subtitle, pickerItem.value)?.let {
                    Image(it.toBitmap().asImageBitmap(), null, Modifier.fillMaxWidth().testTag("custom_stamp_preview"))
                }
                TextField(text.value, { text.value = it }, Modifier.fillMaxWidth().testTag("custom_stamp_text"))
                Row(Modifier.padding(values.colorGridPadding)) {
                    // Each swatch sets the colour to its own int; the index is used only in the
                    // test tag.
                    PresentationUtils.ANNOTATION_PICKER_DEFAULT_CUSTOM_STAMP_COLORS.forEachIndexed { i, c ->
                        Box(Modifier.padding(values.colorGridSpacing).size(32.dp).background(Color(c))
                            .testTag("custom_stamp_color_$i").clickable { color.intValue = c })
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Toggling the date or time checkbox changes the subtitle, and so the preview,
                    // on the next composition.
                    Checkbox(dateChecked.value, { dateChecked.value = it }, Modifier.testTag("custom_stamp_date"))
                    Text(stringResource(R.string.pspdf__stamp_date))
                    Checkbox(timeChecked.value, { timeChecked.value = it }, Modifier.testTag("custom_stamp_time"))
                    Text(stringResource(R.string.pspdf__stamp_time))
                }
            }
            // The accept button shows only while the text is not blank.
            AnimatedVisibility(
                visible = text.value.isNotBlank(),
                modifier = Modifier.align(Alignment.BottomEnd).padding(values.fabPadding).testTag("custom_stamp_accept"),
            ) {
                // A null item is ignored; any other item is reported with openCustomStampCreator
                // set to true.
                with(CustomStampAcceptButton(styling, { item -> item?.let { callbacks.onStampPicked(it, true) } }, pickerItem)) {
                    Content()
                }
            }
        }
    }

    companion object {
        /** The stamp picker's style: the theme's `pspdf__stampPickerStyle`, else `PSPDFKit.StampPicker`. Recycle it. */
        @JvmStatic
        fun obtainStyledAttributes(context: Context): TypedArray =
            context.theme.obtainStyledAttributes(null, R.styleable.pspdf__StampPicker, R.attr.pspdf__stampPickerStyle, R.style.PSPDFKit_StampPicker)
    }
}
