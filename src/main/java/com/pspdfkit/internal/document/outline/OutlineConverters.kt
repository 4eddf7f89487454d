package com.pspdfkit.internal.document.outline

import android.graphics.Color
import android.graphics.Typeface
import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionType
import com.pspdfkit.annotations.actions.GoToAction
import com.pspdfkit.document.OutlineElementState
import com.pspdfkit.internal.annotations.actions.flatbuffers.ActionFlatbufferConverters
import com.pspdfkit.internal.fbs.OutlineElement
import com.pspdfkit.internal.model.InternalPdfDocument
import java.nio.ByteBuffer

/**
 * Returns null for an element without a title, and its whole subtree is dropped with it.
 */
@Suppress("UnnecessaryVariable", "LocalVariableName")
/**
 * Recursively traverses the flatbuffer tree for outline elements and returns a list of SDK objects.
 */
private fun parse(document: InternalPdfDocument, outlineElement: OutlineElement): com.pspdfkit.document.OutlineElement? {
    // We cannot create an outline element without a title.
    val title: String = outlineElement.title() ?: return null
    val element_builder: com.pspdfkit.document.OutlineElement.Builder =
        com.pspdfkit.document.OutlineElement.Builder(title)

    // Otherwise default to what the PDF file says.
    val isExpanded = when (document.outlineElementState) {
        // A document-wide EXPANDED or COLLAPSED state overrides every element's own flag. Only
        // other states defer to the per-element value.
        OutlineElementState.EXPANDED -> true
        OutlineElementState.COLLAPSED -> false
        else -> outlineElement.isExpanded()
    }
    element_builder.setExpanded(isExpanded)

    // Fall back to black when no color is set.
    val color: Int = outlineElement.color()?.aarrggbb()?.toInt() ?: Color.BLACK
    element_builder.setColor(color)

    // Calculate the style from bold/italic flags.
    val style = when {
        outlineElement.isBoldStyle && outlineElement.isItalicStyle -> Typeface.BOLD_ITALIC
        outlineElement.isBoldStyle -> Typeface.BOLD
        outlineElement.isItalicStyle -> Typeface.ITALIC
        else -> Typeface.NORMAL
    }
    element_builder.setStyle(style)

    // If an action is defined, assign it.
    var parsed_action: Action? = null
    // Without an action, no page label is set either, because the GoToAction check below needs a
    // parsed action.
    if (outlineElement.action() != null) {
        parsed_action = ActionFlatbufferConverters.toAction(outlineElement.action()!!)
        element_builder.setAction(parsed_action)
    }

    // The flatbuffer does not know about page labels.
    // Calculate it in case we have a GoToAction.
    if (parsed_action != null && parsed_action.type == ActionType.GOTO && parsed_action is GoToAction) {
        val pageLabel = document.getPageLabel(parsed_action.pageIndex, false)
        element_builder.setPageLabel(pageLabel)
    }

    // Parse the children if there are any.
    val children: MutableList<com.pspdfkit.document.OutlineElement> =
        if (outlineElement.childrenLength() == 0) {
            // An element with no children still gets an empty list, never null.
            ArrayList(0)
        } else {
            val list: MutableList<com.pspdfkit.document.OutlineElement> =
                ArrayList(outlineElement.childrenLength())
            for (i in 0 until outlineElement.childrenLength()) {
                val childOutlineElement: OutlineElement =
                    outlineElement.children(i)
                // Untitled children are skipped, and the remaining siblings keep their original
                // order.
                val parsed_child = parse(document, childOutlineElement) ?: continue
                list.add(parsed_child)
            }
            list
        }
    element_builder.setChildren(children)

    return element_builder.build()
}

/**
 * Parses a flatbuffer message into a SDK outline element tree.
 */
fun parseOutline(document: InternalPdfDocument, flatbuffer: ByteArray?): List<com.pspdfkit.document.OutlineElement> {
    val result: MutableList<com.pspdfkit.document.OutlineElement> = ArrayList()

    // A null or zero-length buffer yields an empty outline without touching the flatbuffer reader.
    if (flatbuffer == null || flatbuffer.isEmpty()) return result

    // The root item of the flatbuffer is the outline element object we want.
    val outlineElement: OutlineElement? = OutlineElement.getRootAsOutlineElement(ByteBuffer.wrap(flatbuffer))
    // The root is only a container. Its own title, color and action are ignored, and its children
    // become the top-level entries.
    if (outlineElement != null && outlineElement.childrenLength() > 0) {
        for (i in 0 until outlineElement.childrenLength()) {
            val childOutlineElement = outlineElement.children(i)
            val parsed_child = parse(document, childOutlineElement) ?: continue
            result.add(parsed_child)
        }
    }

    return result
}
