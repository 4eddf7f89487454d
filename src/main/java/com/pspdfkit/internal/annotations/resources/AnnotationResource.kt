package com.pspdfkit.internal.annotations.resources

/**
 * Subclasses must implement the after-sync hook; the before-sync hook and detach step are optional
 * overrides.
 */
public abstract class AnnotationResource {
    /** Flag that tells whether this resource has been modified. */
    public var isModified: Boolean = false

    /** Flag that tells whether this resource's properties need syncing to the native annotation. */
    public var needsSyncingToCore: Boolean = false

    /**
     * Called before properties are synced to the native annotation.
     *
     * @return `false` by default.
     */
    public open fun onBeforeSyncPropertiesToNativeAnnotation(): Boolean {
        return false
    }

    /** Called after properties are synced to the native annotation. */
    public abstract fun onAfterSyncPropertiesToNativeAnnotation(): Boolean

    /** Resets the modified flag of this resource. */
    public fun clearModified() {
        // Only the modified flag is reset; needsSyncingToCore keeps its current value.
        this.isModified = false
    }

    /** Called when this resource is detached from its native annotation. */
    public open fun detachFromNativeAnnotation() {
        // Override if needed
    }
}
