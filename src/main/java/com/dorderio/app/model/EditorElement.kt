package com.dorderio.app.model

import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.core.util.isWebUrl
import org.json.JSONObject

/**
 * An element of an editor. In the design editor it is an element of a design page as the editor page
 * describes it ([json]: its "id", "type", "source" {"url", "thumb_url"} and, for a group, its "elements"),
 * with the actions that apply to it; a video element may be trimmed to [startTime]..[endTime] (ms, null:
 * untrimmed) and reversed.
 */
class EditorElement(val json: JSONObject, val designJson: JSONObject? = null, val page: DesignPage? = null,
                    activity: DesignEditorActivity? = null, val selected: Boolean = false) {
    /** A clip of the video editor showing [url]. */
    constructor(url: String? = null) : this(JSONObject().apply { if (url != null) put("source", JSONObject().put("url", url)) })

    val id: String = json.optString("id")
    val type: String = json.optString("type")
    var url: String? = json.optJSONObject("source")?.optString("url")?.ifEmpty { null }
    var thumbUrl: String? = json.optJSONObject("source")?.optString("thumb_url")?.ifEmpty { null }
    var startTime: Long? = null
    var endTime: Long? = null
    var reverse = false
    /** The group the element is in, if any. */
    var parentId: String? = null
    /** How deep in groups the element is, 0 at the top of the page. */
    var depth = 0
    var applicableActions: List<ElementActionType> = emptyList()
        private set

    init {
        if (activity != null) updateApplicableActions(activity)
    }

    /** Works out which actions the design editor offers: removing the background needs the image on the web. */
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

/** What the user can do with an element: the video editor's clip actions and the design editor's element actions. */
enum class ElementActionType { Trim, Cut, Reverse, RemoveBackground, YouTube, StrokeDash, Align }

/** An action of [type] offered for [element]. */
class ElementAction(val type: ElementActionType, val element: EditorElement)
