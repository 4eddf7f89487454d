/*
 * Robolectric tests that drive shared Compose components through the compose test rule. Each test
 * sets content once, finds nodes by text, tag or semantics, performs clicks, text input or IME
 * actions, and checks the values its callbacks captured. The logo test sends a private model
 * object through a custom coil fetcher that a deferred gate holds back. This lets the loading slot
 * be checked before the error slot replaces it. JUnit builds a new test instance per test, so each
 * test gets its own rule and composition.
 */
package com.dorderio.multiplatform

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertHeightIsEqualTo
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.dp
import coil3.ImageLoader
import coil3.compose.SubcomposeAsyncImage
import coil3.fetch.Fetcher
import com.dorderio.multiplatform.feature.core.component.ButtonComposable
import com.dorderio.multiplatform.feature.core.component.DelegatingAction
import com.dorderio.multiplatform.feature.core.component.InputFieldWithTitle
import com.dorderio.multiplatform.feature.core.component.StylePicker
import com.dorderio.multiplatform.feature.logoAi.view.LogoAiComposables
import kotlinx.coroutines.CompletableDeferred
import model.ArtStyle
import org.jetbrains.compose.resources.StringResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resources.Res
import resources.choose_style
import resources.ic_image_fallback
import resources.no_style

@RunWith(RobolectricTestRunner::class)
class MultiplatformComponentsTest {
    /**
     * The rule hosts a composition on Robolectric, and setContent may be called only once per
     * test.
     */
    @get:Rule
    val rule = createComposeRule()

    /**
     * Its type is the key the fetcher factory below is registered under, so loading this model
     * reaches that fetcher.
     */
    private object Logo

    /** The tree has no logo-AI screen: its slots are run here the way coil takes them. */
    @Test
    fun logoAiSlotsShowLoadingThenFallbackIconAndAddButton() {
        // Keeps the fetcher suspended, so the loading slot stays on screen until the test
        // completes the gate.
        val gate = CompletableDeferred<Unit>()
        rule.setContent {
            val context = LocalContext.current
            // The loader gets one extra component whose fetcher waits on the gate and then throws,
            // so the request ends in the error state and the image swaps to the icon slot.
            val loader = ImageLoader.Builder(context).components {
                add(Fetcher.Factory<Logo> { _, _, _ -> Fetcher { gate.await(); error("no image") } })
            }.build()
            SubcomposeAsyncImage(
                model = Logo, contentDescription = null, imageLoader = loader, modifier = Modifier.testTag("logo"),
                loading = LogoAiComposables.getLoadingIndicatorContent(), error = LogoAiComposables.getIconContent()
            )
            // The button slot is Row content, so it is composed inside a Row here.
            Row(content = LogoAiComposables.getButtonContent())
        }
        rule.onNodeWithText("Add").assertIsDisplayed()
        // Before the gate completes, the indeterminate progress node from the loading slot must
        // exist.
        rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
        gate.complete(Unit)
        // After completion the fetcher throws; waiting up to 5000 ms for the progress node to
        // disappear lets coil finish the error path off the test thread.
        rule.waitUntil(5_000) { rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
        // Once the error icon slot replaces the loading slot, the image node measures 30 dp tall.
        rule.onNodeWithTag("logo").assertHeightIsEqualTo(30.dp)
    }

    @Test
    fun buttonHandsClicksOnOnlyWhenEnabled() {
        var clicks = 0
        // Colors are passed as packed values converted to Long, in the order the constructor takes
        // them.
        val colors = listOf(Color.Blue, Color.White, Color.Black, Color.Gray).map { it.value.toLong() }
        // Both buttons share the styling and the one counter; only the text and the enabled flag
        // differ.
        fun button(text: String, enabled: Boolean) = ButtonComposable(
            text, enabled, DelegatingAction { clicks++ }, colors[0], colors[1], colors[2], colors[3],
            0, Res.drawable.ic_image_fallback, 16, 8
        )
        val on = button("Generate", true)
        val off = button("Wait", false)
        rule.setContent {
            Column {
                // These component instances are invoked with the current composer and an int
                // rather than called as composable functions.
                on.invoke(currentComposer, 1)
                off.invoke(currentComposer, 1)
            }
        }
        rule.onNodeWithText("Generate").performClick()
        // The disabled button's click must not reach the action, so the count stays at one.
        rule.onNodeWithText("Wait").assertIsNotEnabled().performClick()
        assertEquals(1, clicks)
    }

    @Test
    fun stylePickerReportsTappedStyleAndNullForNoStyle() {
        // Titles use platform string resources, so they resolve to the system OK and Cancel texts.
        val styles = listOf(
            ArtStyle("1", StringResource(android.R.string.ok), "file:///styles/", "ok.png"),
            ArtStyle("2", StringResource(android.R.string.cancel), "file:///styles/", "cancel.png"),
        )
        // Starts with the first style selected; the callback overwrites this var.
        var selected: ArtStyle? = styles[0]
        rule.setContent { StylePicker(artStyles = styles, selectedStyle = selected, onStyleSelected = { selected = it }) }
        val ctx = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
        // The title is looked up through the platform context with the resource's id.
        rule.onNodeWithText(ctx.getString(Res.string.choose_style.id)).assertIsDisplayed()
        rule.onNodeWithText("Cancel").assertIsDisplayed()
        // Clickable nodes are in layout order: index 0 reports null (no style) and index 2 reports
        // the second style.
        val tiles = rule.onAllNodes(hasClickAction())
        tiles[2].performClick()
        assertEquals(styles[1], selected)
        // After a style is picked, the no-style label is still shown.
        rule.onNodeWithText(ctx.getString(Res.string.no_style.id)).assertIsDisplayed()
        tiles[0].performClick()
        assertNull(selected)
    }

    @Test
    fun inputFieldWithTitleCountsTrimmedTextAndPassesInputOn() {
        var typed = ""
        var done = 0
        var placeholderTaps = 0
        rule.setContent {
            // Input has surrounding spaces, which the counter ignores.
            InputFieldWithTitle(
                input = " ab ", height = 56f, titleRes = Res.string.choose_style, maxLength = 10, showCounter = true,
                onInputChange = { typed = it }, onDone = { done++ }, minLines = 1, enabled = true,
                showOptionalLabel = true, onPlaceholderClick = { placeholderTaps++ }
            )
        }
        rule.onNodeWithText("(optional)").assertIsDisplayed()
        // " ab " trims to "ab", two characters, against maxLength 10, giving "2/10".
        rule.onNodeWithText("2/10").assertIsDisplayed()
        rule.onNode(hasSetTextAction()).performTextInput("c")
        assertEquals("c ab ", typed) // the cursor starts at the front
        // The IME action calls onDone once, and the placeholder callback is left untouched because
        // the input is not empty.
        rule.onNode(hasSetTextAction()).performImeAction()
        assertEquals(1, done)
        assertEquals(0, placeholderTaps)
    }

    @Test
    fun emptyInputShowsPlaceholderUntilTappedAndDisabledFieldTakesNoInput() {
        var placeholderTaps = 0
        rule.setContent {
            // Empty, disabled input with a placeholder and no length limit.
            InputFieldWithTitle(
                input = "", height = 56f, titleRes = Res.string.choose_style, placeholder = Res.string.no_style,
                maxLength = null, showCounter = true, onInputChange = {}, minLines = 3, enabled = false,
                showOptionalLabel = false, onPlaceholderClick = { placeholderTaps++ }
            )
        }
        rule.onNodeWithText("(optional)").assertDoesNotExist()
        // The editable node of a disabled field reports not enabled.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)).assertIsNotEnabled()
        // Tapping the placeholder text calls onPlaceholderClick and hides the placeholder.
        rule.onNodeWithText("No style").performClick()
        rule.onNodeWithText("No style").assertDoesNotExist()
        assertEquals(1, placeholderTaps)
    }
}
