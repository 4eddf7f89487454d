/*
 * Declares a single callback that takes one non-null Edit of any type.
 */
package com.pspdfkit.internal.undo.annotations;

import androidx.annotation.NonNull;

import com.pspdfkit.undo.edit.Edit;

/**
 * Callback for any edit.
 */
public interface EditListener {
    void onEdit(@NonNull Edit edit);
}
