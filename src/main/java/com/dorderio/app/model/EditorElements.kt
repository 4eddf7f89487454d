package com.dorderio.app.model

import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.core.util.isWebUrl
import org.json.JSONObject

// Elements of the design editor and what can be done with them (issue 8).

/** What can be done with a selected element. */
enum class ElementActionType { RemoveBackground, YouTube, StrokeDash, Align }

/** An action of [type] offered for [element]. */
class ElementAction(val type: ElementActionType, val element: EditorElement)

/**
 * An element of a design page as the editor page describes it ([json]: its "id", "type",
 * "source" {"url", "thumb_url"} and, for a group, its "elements"), with the actions that apply to it.
 */
class EditorElement(val json: JSONObject, val designJson: JSONObject?, val page: DesignPage?, activity: DesignEditorActivity?, val selected: Boolean) {
    val id: String = json.optString("id")
    val type: String = json.optString("type")
    var url: String? = json.optJSONObject("source")?.optString("url")?.ifEmpty { null }
    var thumbUrl: String? = json.optJSONObject("source")?.optString("thumb_url")?.ifEmpty { null }
    /** The group the element is in, if any. */
    var parentId: String? = null
    /** How deep in groups the element is, 0 at the top of the page. */
    var depth = 0
    var applicableActions: List<ElementActionType> = emptyList()
        private set

    init {
        if (activity != null) updateApplicableActions(activity)
    }

    /** Works out which actions apply: removing the background needs the image on the web. */
    fun updateApplicableActions(activity: DesignEditorActivity) {
        val restricted = activity.elementRestrictions.optJSONObject(id)
        applicableActions = listOfNotNull(
            ElementActionType.RemoveBackground.takeIf { (type == "image" || type == "background") && url?.isWebUrl() == true },
            ElementActionType.YouTube.takeIf { type == "youtube" && url != null },
            ElementActionType.StrokeDash.takeIf { type == "shape" },
            ElementActionType.Align.takeIf { type != "background" && restricted?.optBoolean("move", true) != false }
        )
    }
}
