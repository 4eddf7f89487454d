/*
 * Undoes and redoes a single annotation property change by writing the edit's old or new value
 * back into the annotation's property store, then asking the fragment to refresh that annotation.
 * Each operation first looks the annotation up through requireAnnotation, which follows remapped
 * object numbers. The can-checks only test that this lookup succeeds, and the do-methods wrap any
 * failure in the matching undo or redo exception.
 */
package com.pspdfkit.internal.undo.annotations;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.annotations.InternalAnnotationProvider;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.undo.edit.annotations.AnnotationPropertyEdit;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

/**
 * Undo executor for {@link AnnotationPropertyEdit}. This works with generic property values.
 */
public class AnnotationPropertyUndoExecutor extends AnnotationUndoExecutor<AnnotationPropertyEdit> {

    /**
     * Used only to notify the UI after each property write.
     */
    @NonNull
    private final PdfFragment pdfFragment;

    public AnnotationPropertyUndoExecutor(@NonNull InternalAnnotationProvider annotationProvider, @NonNull SparseIntArray objectNumberMap,
                                          @NonNull PdfFragment pdfFragment, @Nullable UndoExecutorListener<? super AnnotationPropertyEdit> listener) {
        super(annotationProvider, objectNumberMap, AnnotationPropertyEdit.class, listener);
        this.pdfFragment = pdfFragment;
    }

    @Override
    public boolean canUndo(@NonNull AnnotationPropertyEdit edit) {
        // Any exception from the lookup, such as for a deleted annotation, means the edit cannot
        // be undone; the property value itself is not checked.
        try {
            requireAnnotation(edit);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void doUndo(@NonNull AnnotationPropertyEdit edit) throws UndoEditFailedException {
        try {
            final Annotation annotation = requireAnnotation(edit);
            // Undo restores the old value, while redo below writes the new one.
            setProperty(annotation, edit.getPropertyKey(), edit.getOldValue());
        } catch (Exception e) {
            throw new UndoEditFailedException("Could not perform undo operation.", e);
        }
    }

    @Override
    public boolean canRedo(@NonNull AnnotationPropertyEdit edit) {
        try {
            requireAnnotation(edit);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void doRedo(@NonNull AnnotationPropertyEdit edit) throws RedoEditFailedException {
        try {
            final Annotation annotation = requireAnnotation(edit);
            setProperty(annotation, edit.getPropertyKey(), edit.getNewValue());
        } catch (Exception e) {
            throw new RedoEditFailedException("Could not perform redo operation.", e);
        }
    }

    private void setProperty(Annotation annotation, int property, Object value) {
        // The notification comes after the write so the fragment sees the updated value.
        annotation.getInternal().getProperties().set(property, value);
        pdfFragment.notifyAnnotationHasChanged(annotation);
    }
}
