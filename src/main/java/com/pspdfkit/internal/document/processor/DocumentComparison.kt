package com.pspdfkit.internal.document.processor

import android.content.Context
import android.graphics.Matrix
import android.net.Uri
import com.pspdfkit.annotations.BlendMode
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.document.processor.ComparisonDocument
import com.pspdfkit.document.processor.PagePdf
import com.pspdfkit.document.processor.PdfProcessor
import com.pspdfkit.document.processor.PdfProcessorTask
import java.io.File
import java.io.IOException

/**
 * Internal object providing necessary methods for PDF comparison functionality.
 */
internal object DocumentComparison {

    /**
     * Changes the stroke color for a given page of PDF based on the ComparisonDocument object
     * and saves the altered document to a new destination.
     *
     * @param context The context in which the document should exist
     * @param comparisonDocument the ComparisonDocument object for the operation.
     * @param outputFileName The file name for the resulting document
     * @return URI of the resulting document.
     */
    @Throws(IOException::class)
    fun changeStrokeColor(
        context: Context,
        comparisonDocument: ComparisonDocument,
        outputFileName: String,
    ): Uri =
        File(context.filesDir, "$outputFileName.pdf").apply {

            // The output goes to the app's files directory as outputFileName plus ".pdf". The same
            // name always maps to the same path.
            val firstDocument: PdfDocument = PdfDocumentLoader.openDocument(context, comparisonDocument.documentSource)

            // change the stroke color on the given page
            val task: PdfProcessorTask = PdfProcessorTask.fromDocument(firstDocument)
                .changeStrokeColorOnPage(comparisonDocument.pageIndex, comparisonDocument.lineColor)

            // save the processor task to a file
            PdfProcessor.processDocument(task, this)
        }.run {
            // This is reached only after processDocument returns without throwing, so the URI
            // points at the written file.
            Uri.fromFile(this)
        }

    /**
     * Creates a comparisonDocument with an overlay of two pages within the PDF documents and saves
     * the merged document to a new destination.
     *
     * @param context The context in which the documents should exist
     * @param oldDocumentUri URI for the first document.
     * @param oldPageIndex PageIndex within the first document to compare.
     * @param newDocumentUri URI for the second document.
     * @param newPageIndex PageIndex within the second document to compare.
     * @param outputFileName The file name for the resulting merged document
     * @param transformationMatrix The transformation matrix to apply to the newPage
     * @param blendMode Blend mode defining how the two pages should be overlayed
     * @return URI of the merged document.
     */
    @Throws(IOException::class)
    fun generateComparisonDocument(
        context: Context,
        oldDocumentUri: Uri,
        oldPageIndex: Int,
        newDocumentUri: Uri,
        newPageIndex: Int,
        outputFileName: String,
        transformationMatrix: Matrix = Matrix(),
        blendMode: BlendMode = BlendMode.DARKEN,
    ): Uri =
        File(context.filesDir, "$outputFileName.pdf").apply {

            // oldPageIndex refers to a page in this document, and the merged result keeps this
            // document's pages.
            val firstDocument: PdfDocument = PdfDocumentLoader.openDocument(context, oldDocumentUri)

            // The matrix is applied to the page from the second document. The default Matrix() is
            // the identity, so that page is overlaid unmoved.
            val secondDocument = PagePdf(context, newDocumentUri, newPageIndex, transformationMatrix)

            // merge the page of the second document onto the page of the first document
            val task: PdfProcessorTask = PdfProcessorTask.fromDocument(firstDocument)
                .mergePage(secondDocument, oldPageIndex, blendMode)

            // save the processor task to a file
            PdfProcessor.processDocument(task, this)
        }.run {
            // With the default DARKEN blend, the darker color wins wherever the two pages overlap.
            Uri.fromFile(this)
        }
}
