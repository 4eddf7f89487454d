/*
 * Forwards each focus change of a View it is set on to VideoEditorActivity.onSecondaryFocusChange,
 * passing the view and its new focus state.
 */
package com.dorderio.dynamic;

import android.view.View;

public final class SecondaryFocusListener implements View.OnFocusChangeListener {
    public SecondaryFocusListener() {
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        VideoEditorActivity.onSecondaryFocusChange(v, hasFocus);
    }

    public SecondaryFocusListener(int i) {
    }
}
