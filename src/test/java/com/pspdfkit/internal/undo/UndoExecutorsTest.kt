/*
 * Runs annotation undo executors against an in-memory one-page document that holds three square
 * annotations. The executors are looked up through a registry that also holds a compound executor.
 * The first test undoes and redoes a compound of a property edit and a z-index edit: the changes
 * land at once, but listener notifications only arrive after the main looper is drained. The
 * second test checks how executors resolve object numbers and which edits they refuse.
 */
package com.pspdfkit.internal.undo

import android.os.Looper
import android.util.SparseIntArray
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.undo.annotations.AnnotationPropertyUndoExecutor
import com.pspdfkit.internal.undo.annotations.AnnotationZIndexUndoExecutor
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.undo.edit.CompoundEdit
import com.pspdfkit.undo.edit.Edit
import com.pspdfkit.undo.edit.annotations.AnnotationPropertyEdit
import com.pspdfkit.undo.edit.annotations.AnnotationZIndexEdit
import com.pspdfkit.undo.exceptions.UndoEditFailedException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UndoExecutorsTest {
    private val document = InternalPdfDocument(1)
    private val provider = document.annotationProvider
    private val annotations = (0..2).map { Annotation(AnnotationType.SQUARE).also(provider::addAnnotationToPage) }
    private val fragment = PdfFragment().also { it.document = document }
    private val notified = mutableListOf<Edit>()
    private val listener = BaseUndoExecutor.UndoExecutorListener<Edit> { _, edit -> notified.add(edit) }
    /**
     * Both executors get this same map; the second test shows that a number registered through
     * mapObjectNumber makes edits recorded under it reach an annotation now in the provider.
     */
    private val objectNumbers = SparseIntArray()
    private val propertyExecutor = AnnotationPropertyUndoExecutor(provider, objectNumbers, fragment, listener)
    private val zIndexExecutor = AnnotationZIndexUndoExecutor(provider, objectNumbers, listener)
    private val registry = UndoExecutorRegistry().apply {
        register(propertyExecutor)
        register(zIndexExecutor)
        // The compound executor is given the registry it is registered in, which is how it can
        // reach the executors for the edits inside a compound.
        register(CompoundUndoExecutor(this))
    }

    private fun page() = provider.getAnnotations(0)

    @Test
    fun compoundEditUndoesInReverseAndRedoesInOrderNotifyingOnTheMainThread() {
        val moved = annotations[0]
        val changed = mutableListOf<Annotation>()
        provider.updateListeners.add { changed.add(it) }
        // Puts the provider into the state the edits below describe as done: annotation 0 moved to
        // index 2, and property 5 already holding "new".
        provider.moveAnnotation(0, 0, 2)
        moved.internal.getProperties().set(5, "new")
        val property = AnnotationPropertyEdit(0, moved.objectNumber, 5, "old", "new")
        val zIndex = AnnotationZIndexEdit(0, moved.objectNumber, 0, 2)
        val compound = CompoundEdit(listOf(property, zIndex))
        val executor = registry.findExecutorFor(compound)

        assertTrue(executor.canUndo(compound))
        // Undo must reverse both edits, so the annotation goes back to index 0 with "old". The
        // listener list stays empty until the main looper runs, and the notifications then come in
        // reverse order, z-index before property.
        executor.undo(compound)
        assertSame(moved, page()[0])
        assertEquals("old", moved.internal.getProperties().get(5))
        assertEquals(listOf(moved), changed)
        assertTrue(notified.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(zIndex, property), notified)

        // Redo applies the edits in their listed order and leaves the annotation at index 2 with
        // "new" again.
        executor.redo(compound)
        assertSame(moved, page()[2])
        assertEquals("new", moved.internal.getProperties().get(5))
    }

    @Test
    fun executorsFollowRecreatedObjectNumbersAndRejectMissingOrUnknownEdits() {
        val recreated = annotations[1]
        // An edit recorded against object number 99 now resolves to the second annotation.
        propertyExecutor.mapObjectNumber(99, recreated.objectNumber)
        val edit = AnnotationPropertyEdit(0, 99, 1, "a", "b")
        assertTrue(propertyExecutor.canUndo(edit))
        propertyExecutor.undo(edit)
        assertEquals("a", recreated.internal.getProperties().get(1))

        val missing = AnnotationPropertyEdit(0, 1234, 1, "a", "b")
        assertFalse(propertyExecutor.canRedo(missing))
        assertThrows(UndoEditFailedException::class.java) { propertyExecutor.undo(missing) }
        // Index 3 lies past the last of the page's three annotations, so the edit is refused.
        assertFalse(zIndexExecutor.canUndo(AnnotationZIndexEdit(0, annotations[0].objectNumber, 0, 3)))
        // An empty compound can't be undone, and an Edit subclass with no registered executor
        // makes the lookup throw instead of returning an executor.
        assertFalse(registry.findExecutorFor(CompoundEdit(emptyList())).canUndo(CompoundEdit(emptyList())))
        assertThrows(IllegalArgumentException::class.java) { registry.findExecutorFor(object : Edit() {}) }
    }
}
