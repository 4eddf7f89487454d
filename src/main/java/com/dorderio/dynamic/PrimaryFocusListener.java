/*
 * Forwards each focus change of a View it is set on to VideoEditorActivity.onPrimaryFocusChange,
 * passing the view and its new focus state.
 */
package com.dorderio.dynamic;

import android.view.View;

public final class PrimaryFocusListener implements View.OnFocusChangeListener {
    public PrimaryFocusListener() {
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        VideoEditorActivity.onPrimaryFocusChange(v, hasFocus);
    }

    public PrimaryFocusListener(int i) {
    }
}
