package com.pspdfkit.internal.document.image

import androidx.annotation.UiThread
import androidx.fragment.app.FragmentManager
import com.pspdfkit.internal.utilities.FragmentUtils
import com.pspdfkit.internal.utilities.requireArgumentNotNull

/**
 * A simple holder class that keeps track of an intent chooser intent and invokes the OnImagePicked callback whenever an image is picked.
 *
 */
class IntentChooserPickerHolder(private val fragmentManager: FragmentManager) {

    private var onImagePickedListener: IntentChooserImagePickerFragment.OnImagePickedListener? = null

    /**
     * The active image picker fragment that is used to pick the images, if a picker is
     * active at the moment.
     */
    private var activeImagePickerFragment: IntentChooserImagePickerFragment? = null

    init {
        requireArgumentNotNull(fragmentManager, "fragmentManager")
        // A picker fragment restored by the FragmentManager after recreation is picked up here, so
        // a listener set later still reaches it.
        activeImagePickerFragment = fragmentManager.findFragmentByTag("com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment.FRAGMENT_TAG") as IntentChooserImagePickerFragment?
    }

    /**
     * Sets the {@link OnImagePickedListener} for picking images.
     *
     * @param onImagePickedListener The listener for picking images.
     */
    fun setOnImagePickedListener(onImagePickedListener: IntentChooserImagePickerFragment.OnImagePickedListener?) {
        // Kept so a fragment created later in startIntentChooser also receives it.
        this.onImagePickedListener = onImagePickedListener

        // Update active picker fragment if any.
        activeImagePickerFragment?.setOnImagePickedListener(onImagePickedListener)
    }

    /**
     * Launches an intent chooser.
     *
     * @param chooserTitle The title to be used by the intent chooser.
     * @return {@code true} if image picking started successfully.
     */
    @UiThread
    fun startIntentChooser(chooserTitle: String? = null): Boolean {
        var imagePickerFragment = activeImagePickerFragment
        if (imagePickerFragment == null) {
            // The tag is looked up again in case a picker was added after construction. One shared
            // tag keeps this to a single picker fragment.
            imagePickerFragment = fragmentManager.findFragmentByTag("com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment.FRAGMENT_TAG") as IntentChooserImagePickerFragment?
            if (imagePickerFragment == null) {
                imagePickerFragment = IntentChooserImagePickerFragment()
            }
            activeImagePickerFragment = imagePickerFragment
        }
        imagePickerFragment.intentChooserTitle = chooserTitle
        // A null listener is not passed on, so the fragment keeps any listener it already had.
        onImagePickedListener?.let(imagePickerFragment::setOnImagePickedListener)
        if (FragmentUtils.addFragment(fragmentManager, imagePickerFragment, "com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment.FRAGMENT_TAG", false)) {
            // The add is flushed so the fragment is attached before showImagePicker runs.
            fragmentManager.executePendingTransactions()
        }
        return imagePickerFragment.showImagePicker()
    }
}
