/* Stand-in for the PDF SDK's public API (the SDK can't be had here): puts a file where other apps can read it. */
package com.pspdfkit.document.sharing

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.pspdfkit.document.files.EmbeddedFile
import io.reactivex.rxjava3.core.Single
import java.io.File

object DocumentSharingProviderProcessor {
    /** Writes [file] into the cache and gives its content URI from the app's file provider. */
    @JvmStatic
    fun prepareEmbeddedFileForSharing(context: Context, file: EmbeddedFile): Single<Uri> = Single.fromCallable {
        val target = File(File(context.cacheDir, "shared").apply { mkdirs() }, File(file.fileName).name)
        target.writeBytes(file.data)
        FileProvider.getUriForFile(context, context.packageName + ".pdf.fileprovider", target)
    }
}
