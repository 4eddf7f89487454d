package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.DesignRepository
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.companyIdString
import com.dorderio.app.utilities.fetchRemoteConfig
import com.dorderio.app.utilities.projectArgument
import com.dorderio.app.utilities.showsDorderioFormats
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.args
import com.dorderio.core.util.logException
import com.dorderio.core.util.toast
import com.fluer.app.R
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The pages of a project ("argProject") in their order. Refreshing checks in turn what the screen
 * needs from the network (config, formats, restrictions, templates, the project) and tells the
 * editor's screens what it loaded.
 */
class PageOrder : ScreenFragment() {
    override val screen = Screen.PAGE_ORDER
    override val layoutId: Int get() = R.layout.fragment_templates

    lateinit var project: Project

    /** The restrictions of the design ("argRestrictions"). */
    var data: JSONObject? = null
    var template: String? = null
    var restrictedTemplate: String? = null

    /** The checks that failed in the last refresh. */
    var errors: List<Throwable> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        project = args.projectArgument() ?: throw IllegalArgumentException("PageOrder needs argProject")
        data = args.getString("argRestrictions")?.let { JSONObject(it) }
        template = args.getString("argTemplate")
        restrictedTemplate = args.getString("argRestrictedTemplate")
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        view?.findViewById<TextView>(R.id.tvName)?.text = project.title()
        refreshFromNetwork()
    }

    fun refreshFromNetwork(): Job = lifecycleScope.launch {
        val checks = listOf(
            checkConfigReference(),
            checkFormatsReference(Dorderio.formatsCache.hasFormats(companyIdString())),
            checkMoreFormatsReference(Dorderio.formatsCache.hasPublicFormats()),
            checkRestrictionsReference(),
            checkTemplatesReference(),
            checkProjectReference(this)
        )
        errors = checks.mapNotNull { check ->
            try {
                check()
                null
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                logException(Log.WARN, t)
                t
            }
        }
        if (errors.isNotEmpty())
            toast(R.string.could_not_fetch_templates)
    }

    /** The remote config must have been loaded: when none is kept, it is loaded from the server. */
    suspend fun checkConfig() {
        Dorderio.getRootJson() ?: fetchRemoteConfig() ?: throw IllegalStateException("No remote config")
    }

    /** Loads the company's formats unless [formatsLoaded]. */
    suspend fun checkFormats(formatsLoaded: Boolean) {
        if (!formatsLoaded && !Dorderio.formatsCache.fetchFormats(companyIdString()).success)
            throw IOException("Formats could not be loaded")
    }

    /** Loads the public formats, when they are offered, unless [moreFormatSectionsLoaded]. */
    suspend fun checkMoreFormats(moreFormatSectionsLoaded: Boolean) {
        if (!moreFormatSectionsLoaded && showsDorderioFormats() && !Dorderio.formatsCache.fetchFormats("dorderio").success)
            throw IOException("Public formats could not be loaded")
    }

    /** Loads the project again from the server when it is kept there. */
    suspend fun checkProject(scope: CoroutineScope) {
        if (!project.isRemote) return
        project = DesignRepository().remote.getProject(project.encodedId) ?: throw IOException("Project ${project.encodedId} is gone")
        if (scope.coroutineContext[Job]?.isActive == true)
            view?.findViewById<TextView>(R.id.tvName)?.text = project.title()
    }
}
