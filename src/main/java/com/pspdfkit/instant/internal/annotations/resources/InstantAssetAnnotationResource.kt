package com.pspdfkit.instant.internal.annotations.resources

import com.pspdfkit.instant.exceptions.InstantException

/**
 * Helper interface for resolving remote resources.
 */
interface InstantAssetAnnotationResource {

    /**
     * Returns the current status of the resource loading process.
     */
    val assetLoadState: AssetAnnotationResourceLoadState

    /**
     * Checks whether the resource has been loaded.
     *
     * @return true if the resource has been downloaded and processed, false otherwise.
     */
    val isLoaded: Boolean

    /**
     * Adds the listener to receive notifications for changes in the resource loading state.
     *
     * @param listener the listener to be added.
     */
    fun addOnResourceLoadedListener(listener: OnAssetLoadedListener)

    /**
     * Removes the listener from receiving notifications for changes in the resource loading state.
     *
     * @param listener the listener to be removed.
     */
    fun removeOnResourceLoadedListener(listener: OnAssetLoadedListener)

    /**
     * Listener interface notified about the resource completion and errors.
     */
    interface OnAssetLoadedListener {

        /**
         * The Asset download and initialization started.
         */
        fun onAssetDownloadStarted(annotationResource: InstantAssetAnnotationResource)

        /**
         * The download and initialization finished. The asset can now be used.
         */
        fun onAssetDownloadFinished(annotationResource: InstantAssetAnnotationResource)

        /**
         * The download or initialization failed for some reason. Give more information in
         * [exception].
         */
        fun onAssetDownloadFailed(
            annotationResource: InstantAssetAnnotationResource,
            exception: InstantException,
        )
    }

    /**
     * Represents states for the asset download.
     */
    enum class AssetAnnotationResourceLoadState {
        /**
         * Asset is not loaded and did not report any load errors yet.
         */
        NOT_LOADED,

        /**
         * Asset is already loading.
         */
        DOWNLOADING,

        /**
         * Some error happened in the past.
         */
        ERROR,

        /**
         * The asset has been downloaded and processed. It's ready for use.
         */
        LOADED,
    }
}
