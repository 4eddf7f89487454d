package com.dorderio.app.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import com.dorderio.app.AppConfig
import com.dorderio.app.Screen
import com.dorderio.app.utilities.toColorData
import com.dorderio.core.fragment.ScreenFragment
import com.fluer.app.R

/**
 * The colour picker ([Screen.COLOR_PICKER]): the colours of "argColors" (else the basic ones), the selected one
 * ("argSelectedColor") first, and "no colour" unless "argDisableNoColorOption". The pick ends the screen with the
 * placeholder "key" and the colour as "argColor".
 */
class ColorPicker : ScreenFragment() {
    override val screen get() = Screen.COLOR_PICKER
    override val layoutId: Int get() = R.layout.fragment_color_picker
    override val isActivity: Boolean get() = true

    @Suppress("DEPRECATION")
    override fun onCreateView(savedInstanceState: Bundle?) {
        val args = arguments ?: Bundle()
        val selected = args.get(AppConfig.argSelectedColor) as? Int
        val colors = listOfNotNull(selected) + (args.getIntArray(AppConfig.argColors)?.toList()
            ?: BASIC_COLORS)
        val list = requireView().findViewById<LinearLayout>(R.id.llColors)
        for (color in colors.distinct() + listOfNotNull(Color.TRANSPARENT.takeUnless { args.getBoolean(AppConfig.argDisableNoColorOption) }))
            list.addView(Button(requireContext()).apply {
                text = if (color == Color.TRANSPARENT) getString(R.string.no_color) else toColorData(color)
                if (color != Color.TRANSPARENT) setBackgroundColor(color)
                setOnClickListener { pick(color) }
            })
    }

    private fun pick(color: Int) {
        val activity = activity ?: return
        activity.setResult(Activity.RESULT_OK, Intent().putExtra("key", arguments?.getString("key")).putExtra("argColor", color))
        activity.finish()
    }

    companion object {
        /** The basic colours, offered where no others are given (also by the editor's colour dialog). */
        val BASIC_COLORS = listOf(Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW)
    }
}
