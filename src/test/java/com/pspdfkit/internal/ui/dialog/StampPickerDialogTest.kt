/*
 * Drives `StampPickerDialog` end to end through a Compose test rule. It seeds the activity-scoped
 * `StampPickerViewmodel` with three default stamps before showing the dialog, and it later reads
 * the custom-creator state from that same instance. The listener records each stamp with a flag
 * that is true for stamps made in the custom creator. The test picks a stamp, builds a custom one,
 * goes back twice, then tears the activity down.
 */
package com.pspdfkit.internal.ui.dialog

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.ui.dialog.stamps.StampData
import com.pspdfkit.internal.ui.dialog.stamps.StampPickerDialog
import com.pspdfkit.internal.ui.dialog.stamps.StampPickerViewmodel
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.PresentationUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StampPickerDialogTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun picksAStampMakesACustomStampThenGoesBackAndDismisses() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val items = StampPickerItem.getDefaultStampPickerItems(activity).take(3)
        // The view model comes from the activity's provider with its `Factory`, so the dialog is
        // expected to share this instance.
        val viewModel = ViewModelProvider(activity, StampPickerViewmodel.Factory)[StampPickerViewmodel::class.java]
        viewModel.updateStampData(StampData(items = items))
        val picked = mutableListOf<Pair<StampPickerItem, Boolean>>()
        StampPickerDialog.showWithListener(activity.supportFragmentManager, object : StampPickerDialog.Listener {
            override fun onStampPicked(stampType: StampPickerItem, openCustomStampCreator: Boolean) {
                picked += stampType to openCustomStampCreator
            }
        })
        // Draining the looper lets the dialog's fragment transaction run and its content compose
        // before any node is queried.
        shadowOf(Looper.getMainLooper()).idle()

        rule.onNodeWithContentDescription(items[1].title).performClick()
        // An ordinary stamp is reported once, with the creator flag set to false.
        assertEquals(items[1] to false, picked.single())

        // The custom stamp gets the text "PAID", the time toggle adds a localized date subtitle,
        // and `color_1` selects index 1 of the default custom stamp colours.
        rule.onNodeWithTag("custom_stamp").performClick()
        rule.onNodeWithTag("custom_stamp_text").performTextInput("PAID")
        rule.onNodeWithTag("custom_stamp_time").performClick()
        rule.onNodeWithTag("custom_stamp_color_1").performClick()
        rule.onNodeWithTag("custom_stamp_preview").assertExists()
        rule.onNodeWithTag("custom_stamp_accept").performClick()
        val (custom, fromCreator) = picked.last()
        assertTrue(fromCreator)
        assertEquals("PAID", custom.title)
        assertEquals(LocalizationUtils.getLocalizedDate(activity), custom.subtitle)
        assertEquals(PresentationUtils.ANNOTATION_PICKER_DEFAULT_CUSTOM_STAMP_COLORS[1], custom.textColor)
        // The creator is expected to remain open after accepting.
        assertTrue(viewModel.stampData.value.customStampCreatorOpen)

        // The first Back returns from the creator to the list; the second dismisses the dialog.
        rule.onNodeWithTag("stamp_picker_back").performClick()
        rule.onNodeWithContentDescription(items[0].title).assertExists()
        rule.onNodeWithTag("stamp_picker_back").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // `find` is expected to return null only after the looper has run the dismissal.
        assertNull(StampPickerDialog.find(activity.supportFragmentManager))
        // Tears the activity down and runs work posted during teardown.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
