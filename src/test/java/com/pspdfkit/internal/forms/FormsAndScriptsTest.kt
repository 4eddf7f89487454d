/*
 * Tests forms, JavaScript and related services on an InternalPdfDocument that each test instance
 * creates fresh. It covers form change listeners, choice contents, formats and input types derived
 * from keystroke scripts, the JavaScript input filters, the text form view, calls from scripts to
 * the platform delegate, audio mode listeners, parcelling of AudioState, and the reflow processor.
 * Keystroke scripts are attached by setKeystrokeScript as FORM_CHANGED actions on the field's
 * native control. The format, input type and filters all read the script from there. Listener
 * callbacks that are posted to the main thread are waited for with awaitOnMain.
 */
package com.pspdfkit.internal.forms

import android.app.Application
import android.os.Looper
import android.os.Parcel
import android.text.InputType
import android.text.SpannedString
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.annotations.actions.JavaScriptAction
import com.pspdfkit.datastructures.Range
import com.pspdfkit.forms.ChoiceFormElement
import com.pspdfkit.forms.ChoiceFormField
import com.pspdfkit.forms.FormElement
import com.pspdfkit.forms.FormListeners
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.forms.TextFormField
import com.pspdfkit.forms.TextInputFormat
import com.pspdfkit.internal.audio.AudioState
import com.pspdfkit.internal.audio.manager.AudioListenersCollection
import com.pspdfkit.internal.document.javascript.JavaScriptProviderImpl
import com.pspdfkit.internal.document.javascript.JsAlertResult
import com.pspdfkit.internal.document.javascript.JsMailParams
import com.pspdfkit.internal.document.javascript.JsPlatformDelegate
import com.pspdfkit.internal.document.javascript.JsPrintParams
import com.pspdfkit.internal.document.reflow.ReflowProcessorDelegate
import com.pspdfkit.internal.document.reflow.ReflowProcessorListener
import com.pspdfkit.internal.jni.NativeReflowProcessor
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.views.forms.TextFormElementView
import com.pspdfkit.internal.views.forms.formatting.ComboBoxJavaScriptKeystrokeValidationInputFilter
import com.pspdfkit.internal.views.forms.formatting.TextFieldJavaScriptKeystrokeValidationInputFilter
import com.pspdfkit.internal.views.forms.formatting.convertDateFormat
import com.pspdfkit.internal.views.forms.formatting.getInputType
import com.pspdfkit.ui.audio.AudioModeListeners
import com.pspdfkit.ui.audio.AudioPlaybackController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FormsAndScriptsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Every test adds its form elements and annotations to this document.
     */
    private val document = InternalPdfDocument(2)

    /**
     * Drains the main looper up to 200 times, 10 ms apart, and returns once the condition holds.
     * After about two seconds it gives up silently and leaves the failure to the assertions.
     */
    private fun awaitOnMain(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    /**
     * Replaces the field's FORM_CHANGED action with the given keystroke script.
     */
    private fun FormElement.setKeystrokeScript(script: String) =
        formField.internal.nativeFormControl.additionalActions.setAction(AnnotationTriggerEvent.FORM_CHANGED, JavaScriptAction(script))

    @Test
    fun formChangesReachTheListenersOnTheMainThread() {
        val element = document.formProvider.addTextFormElementToPage("customer.name", 1)
        val events = ArrayList<String>()
        document.formProvider.addOnTextFormFieldUpdatedListener(object : FormListeners.OnTextFormFieldUpdatedListener {
            override fun onTextChanged(formField: TextFormField, formElement: TextFormElement, text: String) {
                // Checks that the callbacks arrive on the main looper, even though they come from
                // background work.
                assertTrue(Looper.myLooper() == Looper.getMainLooper())
                events.add("${formField.fullyQualifiedName}=$text")
            }
            override fun onMaxLengthChanged(formField: TextFormField, formElement: TextFormElement, maxLength: Int) { events.add("max=$maxLength") }
            override fun onRichTextChanged(formField: TextFormField, formElement: TextFormElement, richText: String) { events.add("rich=$richText") }
        })
        val combo = document.formProvider.addComboBoxFormElementToPage("customer.city", 0, listOf("Rome", "Oslo"))
        val custom = ArrayList<String>()
        document.formProvider.addOnChoiceFormFieldUpdatedListener(object : FormListeners.OnChoiceFormFieldUpdatedListener {
            override fun onCustomOptionSet(formField: ChoiceFormField, formElement: ChoiceFormElement, customOption: String) { custom.add(customOption) }
        })
        element.setText("Ada")
        element.maxLength = 10
        // blockingGet waits for the async custom value to be stored; the listener call itself is
        // still delivered through the main looper.
        combo.setCustomValueAsync("Lima").blockingGet()
        awaitOnMain { events.size == 2 && custom.size == 1 }
        // Each change is looked up on its own background task, so the two may reach the listener in either order.
        assertEquals(setOf("customer.name=Ada", "max=10"), events.toSet())
        assertEquals(listOf("Lima"), custom)
        // The combo box is on page 0 and the text field on page 1, so the combo box comes first in
        // tab order even though it was created second.
        assertEquals(listOf(combo, element), document.formProvider.formCache.getTabOrder())
    }

    @Test
    fun choiceContentsAndFormatsFromKeystrokeScripts() {
        val combo = document.formProvider.addComboBoxFormElementToPage("size", 0, listOf("S", "M", "L"))
        // A comma-separated value selects matching options, here indexes 0 and 2. A value that
        // matches no option, like "XL", is kept and returned as is. Null clears the contents to
        // "".
        combo.setContents("S,L")
        assertEquals(listOf(0, 2), combo.selectedIndexes)
        assertEquals("S,L", combo.getContents())
        combo.setContents("XL")
        assertEquals("XL", combo.getContents())
        combo.setContents(null)
        assertEquals("", combo.getContents())

        val date = document.formProvider.addTextFormElementToPage("date", 0)
        // The script's argument becomes the format string and switches the input format to DATE.
        date.setKeystrokeScript("AFDate_Keystroke(\"mm/dd/yyyy\")")
        assertEquals("mm/dd/yyyy", date.getFormatString())
        assertEquals(TextInputFormat.DATE, date.inputFormat)
        // Script date tokens map to Java patterns: month "mm" becomes "MM", minute "MM" becomes
        // "mm", and "tt" becomes "a".
        assertEquals("MM/dd/yyyy h:mm a", convertDateFormat("mm/dd/yyyy h:MM tt"))
        val amount = document.formProvider.addTextFormElementToPage("amount", 0)
        assertEquals(TextInputFormat.NORMAL, amount.getInputFormat())
        amount.setKeystrokeScript("AFNumber_Keystroke(2, 0, 0, 0, \"\", true)")
        // The mask keeps only the input class and the decimal flag, so other flags on the input
        // type don't affect the comparison.
        assertEquals(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL, amount.getInputType(app.contentResolver) and (InputType.TYPE_MASK_CLASS or InputType.TYPE_NUMBER_FLAG_DECIMAL))
    }

    @Test
    fun keystrokeScriptsFilterTypedText() {
        val amount = document.formProvider.addTextFormElementToPage("amount", 0)
        amount.setKeystrokeScript("AFNumber_Keystroke(2, 0, 0, 0, \"\", true)")
        // The same filter object is used below after the script changes, so it reads the current
        // script on each call.
        val filter = TextFieldJavaScriptKeystrokeValidationInputFilter(amount)
        // Two decimals allow 5 after "12.3". A letter or a second dot is replaced by "".
        assertNull(filter.filter("5", 0, 1, SpannedString("12.3"), 4, 4))
        assertEquals("", filter.filter("x", 0, 1, SpannedString("12.3"), 4, 4).toString())
        assertEquals("", filter.filter(".", 0, 1, SpannedString("12.3"), 4, 4).toString())
        assertEquals("Range(startPosition=1, length=2)", Range(1, 2).toString())
        // Replacing the range starting at 1 with length 1 by "" removes the "2" from "12.5",
        // giving "1.5".
        assertEquals("1.5", amount.executeKeystrokeEvent("12.5", "", Range(1, 1), false).value)
        // Dates, times and percentages take only the characters their format allows.
        amount.setKeystrokeScript("AFDate_KeystrokeEx(\"mm/dd/yyyy\")")
        assertNull(filter.filter("/3", 0, 2, SpannedString("12"), 2, 2))
        assertEquals("", filter.filter("z", 0, 1, SpannedString("12"), 2, 2).toString())
        amount.setKeystrokeScript("AFTime_Keystroke(1)")
        assertNull(filter.filter(" pm", 0, 3, SpannedString("1:30"), 4, 4))
        assertEquals("", filter.filter("z", 0, 1, SpannedString("1:30"), 4, 4).toString())
        amount.setKeystrokeScript("AFTime_KeystrokeEx(\"HH:MM\")")
        // With the "HH:MM" format, "14:05" typed into an empty field is accepted whole, while a
        // letter is not.
        assertNull(filter.filter("14:05", 0, 5, SpannedString(""), 0, 0))
        assertEquals("", filter.filter("x", 0, 1, SpannedString(""), 0, 0).toString())
        amount.setKeystrokeScript("AFPercent_Keystroke(2, 0)")
        assertEquals("", filter.filter("c", 0, 1, SpannedString("12"), 2, 2).toString())

        // A script the engine can't run reports its error; with JavaScript off every edit passes.
        val phone = document.formProvider.addComboBoxFormElementToPage("phone", 0, listOf("112"))
        phone.setKeystrokeScript("AFPhone_Keystroke(1)")
        // A script that fails to run reports the engine's error message in the result's error.
        assertEquals("ReferenceError: AFPhone_Keystroke is not defined", phone.executeKeystrokeEvent("1").error)
        phone.setKeystrokeScript("AFSpecial_Keystroke(2)")
        val comboFilter = ComboBoxJavaScriptKeystrokeValidationInputFilter(phone)
        // With this script, "(0)" typed at the start of "55" is accepted and a letter at the end
        // is dropped.
        assertNull(comboFilter.filter("(0)", 0, 3, SpannedString("55"), 0, 0))
        assertEquals("", comboFilter.filter("a", 0, 1, SpannedString("55"), 2, 2).toString())
        document.javaScriptProvider.isJavaScriptEnabled = false
        assertNull(filter.filter("x", 0, 1, SpannedString("12"), 2, 2))
    }

    @Test
    fun textFieldViewKeepsInputWithinScriptAndField() {
        val amount = document.formProvider.addTextFormElementToPage("amount", 0)
        amount.setKeystrokeScript("AFNumber_Keystroke(0, 0, 0, 0, \"\", true)")
        // The view is measured and laid out by hand at 300 by 60, so sizing works without a
        // window.
        val view = TextFormElementView(app, amount)
        view.layoutParams = ViewGroup.LayoutParams(300, 60)
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 300, 60)
        view.append("42")
        // The letter is rejected by the keystroke script, which allows no decimals, so only "42"
        // stays.
        view.append("a")
        assertEquals("42", view.text.toString())
        // A longer text gets a smaller calculated text size, so it fits the same field.
        assertTrue(view.calculateTextSizeForCurrentFormElement("1".repeat(2000)) < view.calculateTextSizeForCurrentFormElement("1"))
    }

    @Test
    fun scriptsCallThePlatformDelegate() {
        val calls = ArrayList<String>()
        val provider = document.javaScriptProvider as JavaScriptProviderImpl
        provider.setJsPlatformDelegate(object : JsPlatformDelegate {
            // Holds the page number, so a script that sets it can read it back.
            var page = 0
            override fun getPageNumber() = page
            override fun setPageNumber(pageNumber: Int): Boolean { page = pageNumber; calls.add("page $pageNumber"); return true }
            override fun showAlert(title: String, message: String): JsAlertResult { calls.add("alert $title: $message"); return JsAlertResult.OK }
            override fun printDocument(jsPrintParams: JsPrintParams): Boolean {
                calls.add("print ${jsPrintParams.printOptions.pagesToPrint} ui=${jsPrintParams.uiEnabled}")
                return true
            }
            override fun mailDocument(jsMailParams: JsMailParams): Boolean { calls.add("mail ${jsMailParams.to} ${jsMailParams.subject}"); return true }
            override fun launchUrl(url: String): Boolean { calls.add("url $url"); return true }
        })
        // The alert's fourth argument is the title. Assigning this.pageNum reaches setPageNumber
        // with 4.
        assertTrue(provider.executeJavaScript("app.alert('Saved, thanks', 3, 0, 'Note'); this.pageNum = 4\nthis.pageNum"))
        // print(false, 2, 4) runs without UI and covers pages 2 to 4, giving Range(2, 3). A bare
        // print() shows UI and covers the range from 0 with length Int.MAX_VALUE.
        assertTrue(provider.executeJavaScript("this.print(false, 2, 4); this.print()"))
        assertTrue(provider.executeJavaScript("this.mailDoc(true, \"a@b.c\", \"\", \"\", \"Report\"); app.launchURL(\"https://example.org\", true)"))
        // A call this delegate has no handler for makes executeJavaScript return false.
        assertFalse(provider.executeJavaScript("this.exportAsFDF()"))
        provider.isJavaScriptEnabled = false
        // With JavaScript disabled the script is not run, so the alert never reaches the delegate.
        assertFalse(provider.executeJavaScript("app.alert('off')"))
        assertEquals(
            listOf(
                "alert Note: Saved, thanks", "page 4",
                "print [Range(startPosition=2, length=3)] ui=false", "print [Range(startPosition=0, length=2147483647)] ui=true",
                "mail a@b.c Report", "url https://example.org",
            ),
            calls,
        )
    }

    @Test
    fun audioModeListenersAreToldOnTheMainThreadAndStateSurvivesAParcel() {
        val listeners = AudioListenersCollection()
        val seen = ArrayList<String>()
        val listener = object : AudioModeListeners.AudioPlaybackModeChangeListener {
            override fun onEnterAudioPlaybackMode(controller: AudioPlaybackController) { seen.add("enter") }
            override fun onChangeAudioPlaybackMode(controller: AudioPlaybackController) { seen.add("change") }
            override fun onExitAudioPlaybackMode(controller: AudioPlaybackController) { seen.add("exit") }
        }
        val sound = SoundAnnotation(1).also { document.annotationProvider.addAnnotationToPage(it) }
        val controller = object : AudioPlaybackController { override val soundAnnotation = sound }
        listeners.addAudioPlaybackModeChangeListener(listener)
        listeners.notifyAudioPlaybackModeEntered(controller)
        listeners.notifyAudioPlaybackModeChanged(controller)
        // Notifications are posted to the main looper, so nothing is heard before it is idled.
        assertTrue(seen.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        listeners.removeAudioPlaybackModeChangeListener(listener)
        // The listener is removed before the exit notification, so "exit" is never delivered.
        listeners.notifyAudioPlaybackModeExited(controller)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("enter", "change"), seen)

        val parcel = Parcel.obtain()
        // The state is written through its Parcelable form and read back from position 0, as
        // Parcel requires.
        parcel.writeParcelable(AudioState(sound, isRecording = true, offsetMs = 1500), 0)
        parcel.setDataPosition(0)
        val restored = parcel.readParcelable(AudioState::class.java.classLoader, AudioState::class.java)!!
        assertTrue(restored.isRecording)
        // The resumed flag was not set when the state was created, so it reads false after the
        // round trip.
        assertFalse(restored.isResumed)
        assertEquals(1500, restored.offsetMs)
        // The annotation is looked up in the document again and resolves to the same sound
        // annotation.
        assertEquals(sound, restored.getAnnotationAsync(document).blockingGet())
        val note = Annotation(AnnotationType.NOTE, 1).also { document.annotationProvider.addAnnotationToPage(it) }
        val parcelOfNote = Parcel.obtain()
        // Here the object number belongs to a note annotation, so the lookup finds no sound
        // annotation and resolves to null.
        parcelOfNote.writeParcelable(AudioState(SoundAnnotation(1).apply { objectNumber = note.objectNumber }), 0)
        parcelOfNote.setDataPosition(0)
        assertNull(parcelOfNote.readParcelable(AudioState::class.java.classLoader, AudioState::class.java)!!.getAnnotationAsync(document).blockingGet())
    }

    @Test
    fun reflowReportsProgressAndStopsWhenCancelled() {
        val progress = ArrayList<String>()
        val listener = object : ReflowProcessorListener {
            // Cancels once two progress reports have arrived.
            override fun isCanceled() = progress.size == 2
            override fun progress(currentPage: Int, totalPages: Int) { progress.add("$currentPage/$totalPages") }
        }
        // After pages 1 and 2 are reported the listener cancels. The third page is never reported,
        // and no HTML is returned.
        assertNull(NativeReflowProcessor(listOf("a", "b", "c"), ReflowProcessorDelegate(listener)).reflowDocument())
        assertEquals(listOf("1/3", "2/3"), progress)
        // Without a listener all pages are processed. Each input becomes a paragraph, with "&"
        // escaped as "&amp;".
        assertEquals("<html><body><p>a &amp; b</p></body></html>", NativeReflowProcessor(listOf("a & b"), ReflowProcessorDelegate(null)).reflowDocument())
    }
}
