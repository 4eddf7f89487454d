/*
 * Sends a picked video or GIF to the right place once the user proceeds in the design editor.
 * handleProceed checks its inputs in order, and the first branch that matches returns. When video
 * projects are on, it runs VideoProject.process behind a progress dialog that can be cancelled,
 * then offers Edit or Add in a dialog. Otherwise it replaces the YouTube video, uploads through
 * VideoUploadService, or hands a GIF to the Dorderio app. The private helpers set up the dialog
 * buttons and start the video editor, an export or an upload.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Media
import com.dorderio.app.model.VideoProject
import com.dorderio.app.network.VideoUploadService
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.VideoProcessor
import com.dorderio.app.utilities.hasPermission
import com.dorderio.app.utilities.isCompanyUser
import com.dorderio.app.utilities.openInApp
import com.dorderio.app.utilities.openPlayStore
import com.dorderio.app.utilities.replaceYouTubeVideo
import com.dorderio.app.utilities.selectBrandKitContext
import com.dorderio.app.utilities.showGenericError
import com.dorderio.app.utilities.videoEditorIntent
import com.dorderio.app.utilities.videoProjectsEnabled
import com.dorderio.core.base.activityOrNull
import com.dorderio.core.util.DialogBuilder
import com.dorderio.core.util.alertDialog
import com.dorderio.core.util.cancelButton
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.launchService
import com.dorderio.core.util.showDialog
import com.dorderio.core.util.toUrlPath
import com.dorderio.core.util.toast
import com.fluer.app.R

import java.io.IOException

import okhttp3.Call

suspend fun handleProceed(
    uri: String?,
    activity: DesignEditorActivity,
    replacingYouTubeVideo: Boolean,
    isGif: Boolean,
    video: Media
) {
    // With no uri there is nothing to process, so the user only sees the missing-file toast.
    if (uri == null) {
        activity.toast(R.string.the_selected_file_seems_to_be_missing)
        return
    }

    // Replacing a YouTube video needs the YouTube app, so without it the user is sent to its store
    // page and nothing is processed.
    if (replacingYouTubeVideo && !App.YOUTUBE.isInstalled(activity)) {
        activity.openPlayStore(App.YOUTUBE.packageName)
        return
    }

    // A YouTube replacement is processed only if it is a GIF, a local URL or an asset. For
    // example, replacingYouTubeVideo=true, isGif=false and a remote type skips this block and
    // reaches the replacement branch below.
    if (videoProjectsEnabled() && (!replacingYouTubeVideo || isGif || video.type == Media.typeLocalUrl || video.type == Media.typeAsset)) {
        activity.showProgress(R.string.processing)

        // The progress callback gets a non-null Call while a file is downloading, so the dialog
        // text switches between downloading and processing.
        VideoProject.process(
            activity, uri, false, isGif, video.assetName,
            { call: Call? ->
                activity.showProgress(
                    R.string.this_may_take_a_while,
                    when {
                        call != null -> R.string.downloading_file
                        else -> R.string.processing
                    }
                )

                // Dismissing the progress dialog cancels whatever is running: the download call if
                // there is one, otherwise VideoProcessor.
                activity.progressDialog?.setOnDismissListener {
                    if (call != null)
                        call.cancel()
                    else
                        VideoProcessor.cancel()
                }
            }
        ) { project, e ->
            activity.progressDialog?.setOnDismissListener(null)
            // The dismiss listener is cleared on the line above before hiding, so closing the
            // dialog after completion does not reach the cancel logic.
            activity.hideProgress()

            // Project results are checked in order: YouTube replacement, then company users with
            // the assets_manage permission, who first pick a brand kit context, then everyone
            // else.
            if (project != null && replacingYouTubeVideo) {
                activity.alertDialog(R.string.edit_your_videos_for_free_using_our_video_editor) { showYouTubeVideoOptions(activity, project, it) }.showDialog()
            } else if (project != null && isCompanyUser() && hasPermission("assets_manage")) {
                activity.selectBrandKitContext(true, BrandKitContext.preferred()) { brandKitContext ->
                    activity.showBrandKitVideoOptions(project, brandKitContext)
                }
            } else if (project != null) {
                activity.alertDialog(R.string.edit_your_videos_for_free_using_our_video_editor) { showVideoOptions(activity, project, it) }.showDialog()
            } else if (e is IOException) {
                // An IOException is reported as a missing file, and any other error gets the
                // generic message.
                activity.toast(R.string.the_selected_file_seems_to_be_missing)
            } else if (e != null) {
                activity.activityOrNull().showGenericError()
            } else {
                // No project and no error means the work was cancelled, for example by dismissing
                // the progress dialog.
                activity.toast(R.string.request_cancelled)
            }
        }

        // This return keeps the upload and GIF branches below from also running after processing.
        return
    }

    // The rest runs only when video projects are off, or for a remote YouTube replacement that is
    // not a GIF.
    if (!isGif && replacingYouTubeVideo) {
        activity.replaceYouTubeVideo(video)
        return
    }

    // Company users with assets_manage choose a brand kit context before the upload. Other users
    // upload to EDITOR_USER_ASSETS below.
    if (!isGif && isCompanyUser() && hasPermission("assets_manage")) {
        activity.selectBrandKitContext(true, BrandKitContext.preferred()) { brandKitContext -> activity.uploadVideoToBrandKit(uri, brandKitContext) }
        return
    }

    // GIFs are never uploaded here; they go to the Dorderio app, or the user is asked to install
    // it.
    if (!isGif) {
        activity.launchService(
            activity.intentFor<VideoUploadService>(
                "item" to uri,
                "argBrandKitContext" to BrandKitContext.EDITOR_USER_ASSETS.ordinal,
                "argUseInEditorAfterUploadToBrandKit" to true,
                "argVideoAssemblySkipped" to true
            ).setData(null)
        )
    } else if (!App.DORDERIO.isInstalled(activity) && !App.DORDERIO_PRO.isInstalled(activity)) {
        // A GIF when neither Dorderio app is installed prompts the user to get one.
        activity.alertDialog(R.string.save_gifs_and_export_videos_as_gif) { showGifDialog(activity, it) }.showDialog()
    } else {
        // If both apps are installed, the Pro app is chosen.
        activity.activityOrNull()?.let {
            it.openInApp(
                if (App.DORDERIO_PRO.isInstalled(activity)) App.DORDERIO_PRO else App.DORDERIO,
                "${RedirectTarget.ADD_VIDEO.toUrlPath()}?type=ADD_EXTRA"
            )
        }
    }
}

/**
 * Both buttons are fixed to EDITOR_USER_ASSETS. showBrandKitOptions passes the context the user
 * chose instead.
 */
private fun showVideoOptions(activity: DesignEditorActivity, project: VideoProject, d: DialogBuilder) {
    d.positiveButton(R.string.edit) { activity.editInBrandKit(project) }
    d.negativeButton(R.string.add_video) { activity.addVideoToProject(project) }
}

private fun DesignEditorActivity.addVideoToProject(project: VideoProject) {
    project.export(this, true, BrandKitContext.EDITOR_USER_ASSETS, showProgress = true)
}

private fun DesignEditorActivity.editInBrandKit(project: VideoProject) {
    videoEditorIntent(
        "argProjectId" to project.id,
        "argBrandKitContext" to BrandKitContext.EDITOR_USER_ASSETS.ordinal,
        "argUseInEditorAfterUploadToBrandKit" to true
    )?.let { startActivity(it) }
}

/**
 * The YouTube variant flags the editor with argYouTube and exports with forYouTube, and passes no
 * brand kit context.
 */
private fun showYouTubeVideoOptions(activity: DesignEditorActivity, project: VideoProject, d: DialogBuilder) {
    d.positiveButton(R.string.edit) { activity.editYouTubeVideo(project) }
    d.negativeButton(R.string.add_video) { activity.addYouTubeVideo(project) }
}

private fun DesignEditorActivity.editYouTubeVideo(project: VideoProject) {
    videoEditorIntent("argProjectId" to project.id, "argYouTube" to true)?.let { startActivity(it) }
}

private fun DesignEditorActivity.addYouTubeVideo(project: VideoProject) {
    project.export(this, true, showProgress = true, forYouTube = true)
}

private fun DesignEditorActivity.addVideo(project: VideoProject, context: BrandKitContext) {
    project.export(this, true, context, showProgress = true)
}

/**
 * Same extras as editInBrandKit, but with the context the user selected.
 */
private fun DesignEditorActivity.editVideo(project: VideoProject, context: BrandKitContext) {
    videoEditorIntent(
        "argProjectId" to project.id,
        "argBrandKitContext" to context.ordinal,
        "argUseInEditorAfterUploadToBrandKit" to true
    )?.let { startActivity(it) }
}

private fun DesignEditorActivity.showBrandKitVideoOptions(project: VideoProject, brandKitContext: BrandKitContext) {
    alertDialog(R.string.edit_your_videos_for_free_using_our_video_editor) { showBrandKitOptions(project, brandKitContext, it) }.showDialog()
}

private fun DesignEditorActivity.showBrandKitOptions(project: VideoProject, context: BrandKitContext, d: DialogBuilder) {
    d.positiveButton(R.string.edit) { editVideo(project, context) }
    d.negativeButton(R.string.add_video) { addVideo(project, context) }
}

/**
 * Matches the non-brand-kit upload in handleProceed, except that the brand kit context is the one
 * the user chose.
 */
private fun DesignEditorActivity.uploadVideoToBrandKit(uri: String, brandKitContext: BrandKitContext) {
    launchService(
        intentFor<VideoUploadService>(
            "item" to uri,
            "argBrandKitContext" to brandKitContext.ordinal,
            "argUseInEditorAfterUploadToBrandKit" to true,
            "argVideoAssemblySkipped" to true
        ).setData(null)
    )
}

/**
 * The cancel button only closes the dialog.
 */
private fun showGifDialog(activity: DesignEditorActivity, d: DialogBuilder) {
    d.positiveButton(R.string.get_dorderio_for_free) { openDorderioForGifs(activity) }
    d.cancelButton { }
}

/**
 * The store page always points to the standard Dorderio app, never Pro, and opens only if
 * activityOrNull returns an activity.
 */
private fun openDorderioForGifs(activity: DesignEditorActivity) {
    val foundActivity = activity.activityOrNull()
    if (foundActivity != null) {
        foundActivity.openPlayStore(App.DORDERIO.packageName, "GIF editing")
    }
}
