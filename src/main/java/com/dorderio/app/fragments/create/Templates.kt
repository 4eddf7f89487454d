package com.dorderio.app.fragments.create

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppConfig
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.Licenseable
import com.dorderio.app.model.Size
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.ApiRequest
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.cacheNewProject
import com.dorderio.app.utilities.getCompanyId
import com.dorderio.app.utilities.openDesignEditor
import com.dorderio.app.utilities.openUpgrade
import com.dorderio.app.utilities.reportCreateDesignFailure
import com.dorderio.app.utilities.toProject
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.args
import com.fluer.app.R
import com.google.gson.Gson
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.IOException
import kotlin.jvm.internal.Ref

/**
 * A page of the formats pager: the templates of one layout format ("argLayoutFormat"). A tap on the format makes a
 * design of it, a tap on one of its sample templates a design from that template; a locked format offers the upgrade.
 */
class Templates : ScreenFragment() {
    override val layoutId: Int get() = R.layout.fragment_templates

    val format: LayoutFormat? get() = args.getString("argLayoutFormat")?.let { Gson().fromJson(it, LayoutFormat::class.java) }

    override fun onCreateView(savedInstanceState: Bundle?) {
        val format = format ?: return
        view?.findViewById<TextView>(R.id.tvName)?.text = "${format.name} ${format.width}x${format.height}${format.unit}"
        // The campaign's "All" page has no size of its own to make a design of.
        if (format.width > 0)
            view?.findViewById<View>(R.id.tvName)?.setOnClickListener { pick(format, null) }
        val templates = format.sampleTemplates ?: return
        view?.findViewById<ListView>(R.id.lvTemplates)?.apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, templates)
            setOnItemClickListener { _, _, position, _ -> pick(format, templates[position]) }
        }
    }

    /** A locked format (a disabled one of the campaign, shown as a BLANK page) leads to the upgrade. */
    private fun pick(format: LayoutFormat, template: String?) {
        if ((parentFragment as? Formats)?.selectedFormat?.disabledFormats?.formats?.any { it.key == format.key } == true)
            activity.openUpgrade("Pick locked format")
        else
            lifecycleScope.launch { createDesign(format, template) }
    }

    /** Makes a design of [format] (from the sample [template], if one was picked) on the server and opens it in the editor. */
    private suspend fun createDesign(format: LayoutFormat, template: String?) {
        setProgressVisibility(View.VISIBLE)
        val response = try {
            ApiRequest.request(ApiImpl(requireContext()), AppConfig.pathCompanyDesigns.format(getCompanyId()), method = MethodType.POST,
                params = JSONObject().put("title", format.name).put("format_id", format.id).put("unit", format.unit)
                    .put("width", format.width).put("height", format.height).putOpt("template_id", template))
        } catch (e: IOException) {
            ApiResponse(null, 0)
        }
        val project = (response.result as? JSONObject)?.toProject(7)
        @Suppress("UNCHECKED_CAST")
        if (project == null)
            return reportCreateDesignFailure(response as ApiResponse<JSONObject>, this, "Create design")
        setProgressVisibility(View.GONE)
        cacheNewProject(this, project, 0L)
        openDesignEditor(this, null, project, 0L, false, null, Licenseable(),
            Ref.ObjectRef<Size>().apply { element = Size(format.width.toFloat(), format.height.toFloat()) })
    }
}
