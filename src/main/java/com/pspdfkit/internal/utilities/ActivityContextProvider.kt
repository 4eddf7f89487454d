package com.pspdfkit.internal.utilities

import android.app.Activity
import androidx.compose.runtime.internal.StabilityInferred
import java.lang.ref.WeakReference

/**
 * This class only supports the minimal amount of Activity context functionality we need internally.
 * It's not intended to replace the entire Activity context.
 */
@StabilityInferred(parameters = 0)
internal object ActivityContextProvider {
  /**
   * Held weakly so this object never keeps a finished Activity alive; the getter returns null once
   * it has been collected.
   */
  private var activityContextReference: WeakReference<Activity>? = null

  var activityContext: Activity?
    get() = activityContextReference?.get()
    set(value) {
      activityContextReference = WeakReference(value)
    }
}
