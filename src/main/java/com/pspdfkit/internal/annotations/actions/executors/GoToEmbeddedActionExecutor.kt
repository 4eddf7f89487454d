/*
 * Opens a PDF embedded in the fragment's current document. The file named by the action's pdfPath
 * is looked up asynchronously and prepared for sharing on an IO scheduler. Back on the main
 * thread, it is set as the fragment's new document source, and the fragment then jumps to the
 * action's page index.
 */
package com.pspdfkit.internal.annotations.actions.executors

import android.net.Uri
import android.text.TextUtils
import androidx.annotation.IntRange
import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.GoToEmbeddedAction
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.document.providers.ContentResolverDataProvider
import com.pspdfkit.document.sharing.DocumentSharingProviderProcessor
import com.pspdfkit.internal.Modules
import com.pspdfkit.ui.PdfFragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer

class GoToEmbeddedActionExecutor(private val fragment: PdfFragment) : ActionExecutor<GoToEmbeddedAction> {

  private fun openEmbeddedFile(fileToOpen: EmbeddedFile, @IntRange(from = 0) pageIndex: Int) {
    DocumentSharingProviderProcessor.prepareEmbeddedFileForSharing(fragment.requireContext(), fileToOpen)
        .subscribeOn(Modules.getThreading().getIoScheduler(10))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer<Uri> { uri ->
          fragment.setCustomPdfSource(DocumentSource(ContentResolverDataProvider(uri)))
          // Set after the source is replaced, so the index applies to the embedded document.
          fragment.pageIndex = pageIndex
        })
  }

  override fun executeAction(action: GoToEmbeddedAction, actionSender: ActionSender?): Boolean {
    if (!TextUtils.isEmpty(action.pdfPath) && fragment.document != null) {
      fragment.document!!.embeddedFilesProvider.getEmbeddedFileWithFileNameAsync(action.pdfPath!!,
          true).subscribe(Consumer<EmbeddedFile> { openEmbeddedFile(it, action.pageIndex) },
          Consumer<Throwable> { })
      // True means the lookup was started, not that the file opened; lookup errors are swallowed
      // by the empty consumer.
      return true
    }

    return false
  }

}
