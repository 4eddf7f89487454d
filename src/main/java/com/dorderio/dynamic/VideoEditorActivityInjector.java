/*
 * Hilt entry point installed in the activity component. Hilt_VideoEditorActivity casts its
 * generated component to this type to inject a VideoEditorActivity's fields.
 */
package com.dorderio.dynamic;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = VideoEditorActivity.class)
@GeneratedEntryPoint
public interface VideoEditorActivityInjector {
    void injectVideoEditorActivity(VideoEditorActivity activity);
}
