/*
 * Applies a reference frame chosen in a spinner to alignment state held in shared Ref cells. If an
 * alignment is already set, it re-aligns through the activity right away.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.AdapterView
import com.dorderio.app.activity.main.DesignEditorActivity.AlignRelativeTo
import com.dorderio.app.activity.main.DesignEditorActivity.Alignment
import kotlin.jvm.internal.Ref

class AlignmentSpinnerListener(val relativeTo: Ref.ObjectRef<AlignRelativeTo>, val alignment: Ref.ObjectRef<Alignment>, val activity: DesignEditorActivity, val value: Ref.FloatRef) :
        AdapterView.OnItemSelectedListener {

    override fun onNothingSelected(parent: AdapterView<*>?) = Unit

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The spinner position indexes the enum, so the item order must match the declaration
        // order of AlignRelativeTo.
        relativeTo.element = AlignRelativeTo.values()[position]
        alignment.element?.let { align -> activity.alignElement(align, relativeTo.element, value.element) }
    }
}
