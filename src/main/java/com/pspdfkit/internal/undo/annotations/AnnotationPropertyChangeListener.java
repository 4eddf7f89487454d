package com.pspdfkit.internal.undo.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

/**
 * Simple callback when an annotation property is changed.
 */
public interface AnnotationPropertyChangeListener {
    /**
     * Either value may be null, so compare them with a null-safe check.
     */
    void onAnnotationPropertyChange(@NonNull Annotation annotation, int propertyId, @Nullable Object oldValue, @Nullable Object newValue);
}
