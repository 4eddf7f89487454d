/*
 * Base activity that runs Hilt field injection for VideoEditorActivity. The constructor registers
 * a listener, and that listener calls inject() once a context is available.
 */
package com.dorderio.dynamic;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.dorderio.app.activity.main.StickerViewEditorActivity;
import com.dorderio.app.ui.compose.editor.EditorTopBarActionType;

public abstract class Hilt_VideoEditorActivity extends StickerViewEditorActivity {
  /**
   * Guards inject() so that field injection runs at most once for each instance, even if inject()
   * is called again.
   */
  public boolean injected = false;

  public Hilt_VideoEditorActivity(EditorTopBarActionType [] $enums$name) {
    super($enums$name);
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public void inject() {
    if (!injected) {
      // Set before injecting, so any later call returns at once. The cast below assumes this
      // object is a VideoEditorActivity.
      injected = true;
      ((VideoEditorActivityInjector) generatedComponent()).injectVideoEditorActivity((VideoEditorActivity) this);
    }
  }
}
