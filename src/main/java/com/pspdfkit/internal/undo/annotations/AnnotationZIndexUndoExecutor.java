/*
 * Undoes and redoes a change of an annotation's position in its page's z-order by moving it
 * between the edit's old and new indexes through the annotation provider. The can-checks require
 * that the annotation still exists on that page and that the page holds enough annotations for
 * both indexes to be valid; any lookup failure yields false.
 */
package com.pspdfkit.internal.undo.annotations;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.annotations.InternalAnnotationProvider;
import com.pspdfkit.undo.edit.annotations.AnnotationZIndexEdit;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

import java.util.List;

/**
 * Undo executor for annotation z-indexes.
 */
public class AnnotationZIndexUndoExecutor extends AnnotationUndoExecutor<AnnotationZIndexEdit> {

    public AnnotationZIndexUndoExecutor(@NonNull InternalAnnotationProvider annotationProvider, @NonNull SparseIntArray objectNumberMap,
                                        @Nullable UndoExecutorListener<? super AnnotationZIndexEdit> listener) {
        super(annotationProvider, objectNumberMap, AnnotationZIndexEdit.class, listener);

    }

    @Override
    public boolean canUndo(@NonNull AnnotationZIndexEdit edit) {
        try {
            final List<Annotation> annotations = annotationProvider.getAnnotations(edit.getPageIndex());
            // Both indexes must be in range: with an old index of 1 and a new index of 4, the page
            // needs at least 5 annotations.
            return annotations.contains(requireAnnotation(edit)) && annotations.size() > Math.max(edit.getOldZIndex(), edit.getNewZIndex());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void doUndo(@NonNull AnnotationZIndexEdit edit) throws UndoEditFailedException {
        try {
            // Undo moves from the new index back to the old one, and redo swaps the arguments. The
            // move works on indexes, so it does not look the annotation up by object number.
            annotationProvider.moveAnnotation(edit.getPageIndex(), edit.getNewZIndex(), edit.getOldZIndex());
        } catch (Exception e) {
            throw new UndoEditFailedException("Could not perform undo action on z-index change.");
        }
    }

    @Override
    public boolean canRedo(@NonNull AnnotationZIndexEdit edit) {
        try {
            final List<Annotation> annotations = annotationProvider.getAnnotations(edit.getPageIndex());
            // This is the same check as canUndo, since both directions need the two indexes in
            // range.
            return annotations.contains(requireAnnotation(edit)) && annotations.size() > Math.max(edit.getOldZIndex(), edit.getNewZIndex());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void doRedo(@NonNull AnnotationZIndexEdit edit) throws RedoEditFailedException {
        try {
            annotationProvider.moveAnnotation(edit.getPageIndex(), edit.getOldZIndex(), edit.getNewZIndex());
        } catch (Exception e) {
            throw new RedoEditFailedException("Could not perform redo action on z-index change.", e);
        }
    }
}
