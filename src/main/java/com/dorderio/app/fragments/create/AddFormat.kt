package com.dorderio.app.fragments.create

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.BusEvent
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.put
import com.fluer.app.R
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/** Adds an own format: one of the print sizes of the create screen that shows this dialog, kept with the user's formats. */
class AddFormat : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val sizes = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1)
        lifecycleScope.launch { parentFragmentManager.fragments.firstNotNullOfOrNull { it as? Create }?.getPrintSizesStructure()?.let(sizes::addAll) }
        return AlertDialog.Builder(requireContext()).setTitle(R.string.add_own_format).setAdapter(sizes) { _, which -> add(sizes.getItem(which)!!) }.create()
    }

    /** Keeps [size] ("210x297mm") among the user's own formats, which the custom formats campaign then shows. */
    private fun add(size: String) {
        val (width, height, unit) = Regex("(\\d+)x(\\d+)(.+)").matchEntire(size)!!.destructured
        val formats = JSONArray(userPrefs().getString("prefsKeyCustomFormats", null) ?: "[]")
        formats.put(JSONObject().put("key", size).put("name", size).put("width", width.toInt()).put("height", height.toInt()).put("unit", unit))
        userPrefs().put("prefsKeyCustomFormats", formats.toString())
        BusEvent("cmdAddCustomFormat").post()
    }
}
