package com.pspdfkit.internal.undo.annotations;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.annotations.InternalAnnotationProvider;
import com.pspdfkit.internal.undo.BaseUndoExecutor;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.undo.edit.annotations.AnnotationEdit;

import java.util.Locale;

/**
 * General specialization of undo executor for {@link com.pspdfkit.undo.edit.annotations.AnnotationEdit}
 * subtypes. Provides reference to underlying {@link InternalAnnotationProvider}
 * and annotation finder method.
 *
 * @param <T> Edit subtype.
 */
public abstract class AnnotationUndoExecutor<T extends AnnotationEdit> extends BaseUndoExecutor<T> {

    @NonNull
    private final SparseIntArray objectNumberMap;

    @NonNull
    protected final InternalAnnotationProvider annotationProvider;

    /**
     * Creates annotation undo/redo executor.
     *
     * @param annotationProvider Underlying annotation provider backing up persistent state of
     *                           the annotations.
     * @param objectNumberMap    Maps an annotation object number to the object number it was
     *                           remapped to. Mappings are followed until a number maps to itself.
     * @param editClass          Annotation edit subclass to be paired with this {@link AnnotationUndoExecutor}.
     * @param listener           Listener notified after each undo or redo, may be null.
     */
    public AnnotationUndoExecutor(
            @NonNull InternalAnnotationProvider annotationProvider,
            @NonNull SparseIntArray objectNumberMap,
            @NonNull Class<T> editClass,
            @Nullable UndoExecutorListener<? super T> listener) {
        super(editClass, listener);
        // Both are required because every lookup goes through the provider with a resolved object
        // number.
        Preconditions.requireNotNull(annotationProvider, "annotationProvider may not be null.");
        Preconditions.requireNotNull(objectNumberMap, "objectNumberMap may not be null.");
        this.annotationProvider = annotationProvider;
        this.objectNumberMap = objectNumberMap;
    }

    /**
     * Returns {@link Annotation} according to the provided {@link AnnotationEdit}. Exception is
     * thrown when annotation does not exist (e.g. it has been deleted).
     *
     * @param edit The annotation edit to find the Annotation for.
     * @return Found annotation.
     * @throws IllegalStateException Annotation not found
     */
    @NonNull
    public final Annotation requireAnnotation(@NonNull AnnotationEdit edit) {
        Annotation annotation = findAnnotation(edit);
        if (annotation == null) {
            // The message reports the resolved object number, which may differ from
            // edit.getObjectNumber().
            throw new IllegalStateException(String.format(Locale.ENGLISH,
                    "Annotation with object number %d on page with index %d was not found.",
                    resolveObjectNumber(edit.getObjectNumber()), edit.getPageIndex()));
        }
        return annotation;
    }

    /**
     * Finds {@link Annotation} according to the provided {@link AnnotationEdit}.
     *
     * @param edit The annotation edit to find the Annotation for.
     * @return Found annotation, or null.
     */
    @Nullable
    public Annotation findAnnotation(@NonNull AnnotationEdit edit) {
        // Resolves the object number first, so edits recorded under an earlier number still find
        // the annotation after remapping.
        return annotationProvider.getAnnotation(edit.getPageIndex(), resolveObjectNumber(edit.getObjectNumber()));
    }

    /**
     * Remaps object number for target annotation. See constructor javadoc for details.
     *
     * @param originalObjectNumber Original annotation object number
     * @param recreatedObjectId    Object number it is remapped to
     */
    public void mapObjectNumber(final int originalObjectNumber, final int recreatedObjectId) {
        // Overwrites any earlier mapping for originalObjectNumber. Mapping a number to itself ends
        // the chain there.
        objectNumberMap.put(originalObjectNumber, recreatedObjectId);
    }

    /**
     * Find translated object number. See constructor javadoc for details.
     *
     * @param requestedObjectNumber Annotation object number delivered by user
     * @return Found or original object number.
     */
    public int resolveObjectNumber(final int requestedObjectNumber) {
        // Absent keys default to themselves, which ends the chain. With 5→9 and 9→12, resolving 5
        // goes to 9, then to 12. Since 12 is unmapped, 12 is returned.
        int foundObjectNumber = objectNumberMap.get(requestedObjectNumber, requestedObjectNumber);
        if (foundObjectNumber == requestedObjectNumber) {
            return foundObjectNumber;
        }
        return resolveObjectNumber(foundObjectNumber);
    }
}
