package com.dorderio.app.fragments.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.Media
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.CoroutineScopeHolder
import com.dorderio.core.util.fileDispatcher
import com.dorderio.core.util.launch
import com.fluer.app.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

/**
 * Picks media for a design from the device: an SVG file chosen in the system picker is checked and
 * added as an asset; the picked media go to the screen that opened the picker as "cmdMediaSelected".
 */
class MediaSourcePicker : ScreenFragment() {
    override val screen = Screen.MEDIA_SOURCE_PICKER
    override val layoutId: Int get() = R.layout.fragment_templates

    val selectedMedia = mutableListOf<Media>()

    override fun onCreateView(savedInstanceState: Bundle?) {
        view?.setOnClickListener { pickSvg() }
    }

    fun pickSvg() = startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/svg+xml"), REQUEST_SVG)

    @Deprecated("Results of the system picker")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        if (requestCode == REQUEST_SVG && resultCode == Activity.RESULT_OK && uri != null)
            lifecycleScope.launchWhenCreated {
                val file = try {
                    withContext(fileDispatcher) {
                        File(requireContext().cacheDir, uri.lastPathSegment?.substringAfterLast('/') ?: "import.svg").also { file ->
                            requireContext().contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
                        }
                    }
                } catch (e: IOException) {
                    null
                } catch (e: SecurityException) {
                    null
                }
                if (file == null) {
                    showSvgError()
                    return@launchWhenCreated
                }
                importSvg(file)
            }
    }

    /** Checks the SVG [file] in the background and adds it, or tells the user it can't be used. */
    fun importSvg(file: File): Job = CoroutineScopeHolder(this, lifecycleScope).launch { fetchSvgResult(file) }

    /** The picker can still show something: it is attached and its view exists. */
    suspend fun canUpdateUi(): Boolean = isAdded && view != null

    fun onMediaSelected(media: Media) {
        selectedMedia += media
        view?.findViewById<TextView>(R.id.tvName)?.text = media.assetId
        BusEvent("cmdMediaSelected", media).post()
    }

    companion object {
        const val REQUEST_SVG = 7101
    }
}
