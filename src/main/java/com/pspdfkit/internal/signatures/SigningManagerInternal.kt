package com.pspdfkit.internal.signatures

import android.content.Context
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.signatures.SignerOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object SigningManagerInternal {
    private const val tempFileName = "timestamp_request.tsq"

    /**
     * This function checks the user license for the digital signature feature. If the user has the feature in their license
     * nothing will happen otherwise this function will throw exception.
     */
    internal fun checkDigitalSignatureLicense() {
        // The license check runs before any signing work, so a missing digital signature feature
        // fails fast with an exception instead of a partly signed document.
        if (!Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.DIGITAL_SIGNATURES)) {
            throw InvalidPSPDFKitLicenseException(
                "Signing form fields requires digital signature feature in your license!"
            )
        }
    }

    //region Sign Document Operations
    fun signDocument(
        context: Context,
        signerOptions: SignerOptions,
        customSigning: (suspend (ByteArray, String) -> ByteArray)?,
        onFailure: (Throwable) -> Unit,
        onSuccess: () -> Unit
    ) {
        // This returns at once. Signing continues in a coroutine on the main dispatcher, in a
        // fresh scope that is not kept, so callers cannot cancel it from here.
        CoroutineScope(Dispatchers.Main).launch {
            signDocumentCoroutine(signerOptions, context, onFailure, customSigning, onSuccess)
        }
    }
    //endregion
}
