/*
 * Turns a document's metadata, page binding, page count and file size into three document-info
 * groups: content, changes and size. Missing values become empty strings rather than nulls, so the
 * helper functions that hide groups and items can treat any empty label as having no value. Dates
 * are formatted with the device's first configured locale: long date style plus short time style.
 */
package com.pspdfkit.internal.documentinfo

import android.content.Context
import android.text.format.Formatter
import androidx.core.os.ConfigurationCompat
import com.pspdfkit.R
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.internal.ui.documentinfo.PageBindingDocumentInfoItem
import com.pspdfkit.internal.utilities.CoreFileUtils
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import java.util.Objects

// Maps current language with its locale string date format
private fun Locale.getDateFormat(): DateFormat = DateFormat.getDateTimeInstance(
    DateFormat.LONG, // Long date format, e.g. January 25, 2018.
    DateFormat.SHORT, // Short time format, e.g. 15:42.
    this,
)

// Returns formatted Date String acc to current locale.
private fun Context.getDateString(date: Date?): String {
    // A missing date gives an empty string, which the hide checks treat as having no value.
    if (date == null) return ""
    // Only the first locale of the current configuration is used. If there is none, the result is
    // an empty string instead of a date in some other locale.
    val current = ConfigurationCompat.getLocales(resources.configuration)[0]
    return current?.getDateFormat()?.format(date) ?: ""
}

/**
 * Builds a new list of groups on each call. Every value is read from the document when the call
 * runs, including the file size from its document source. The trailing boolean is true for the
 * content items and false for the changes and size items.
 */
internal fun provideItems(context: Context, pdfDocument: InternalPdfDocument): List<DocumentInfoGroup> {
    val contentItems = DocumentInfoGroup(
        DocumentInfoGroup.Type.CONTENT,
        context.getString(R.string.pspdf__document_info_content),
        R.drawable.pspdf__ic_outline,
        listOf(
            DocumentInfoItem(
                DocumentInfoItem.Type.TITLE,
                context.getString(R.string.pspdf__document_info_title),
                Objects.toString(pdfDocument.pdfMetadata.title, ""),
                true,
            ),
            DocumentInfoItem(
                DocumentInfoItem.Type.AUTHOR,
                context.getString(R.string.pspdf__document_info_author),
                Objects.toString(pdfDocument.pdfMetadata.author, ""),
                true,
            ),
            DocumentInfoItem(
                DocumentInfoItem.Type.SUBJECT,
                context.getString(R.string.pspdf__document_info_subject),
                Objects.toString(pdfDocument.pdfMetadata.subject, ""),
                true,
            ),
            PageBindingDocumentInfoItem(
                context,
                pdfDocument.pageBinding,
            ),
            DocumentInfoItem(
                DocumentInfoItem.Type.KEYWORDS,
                context.getString(R.string.pspdf__document_info_keywords),
                StringBuilder().apply {
                    // A null keyword list gives an empty label instead of failing.
                    val keywords = pdfDocument.pdfMetadata.keywords ?: listOf()
                    // Joins the keywords with ", " and adds no separator after the last one. For
                    // example, ["pdf", "draft", "q3"] gives "pdf, draft, q3", and a single keyword
                    // gives just that word.
                    for (index in keywords.indices) {
                        append(keywords[index])
                        if (index < keywords.size - 1) {
                            append(", ")
                        }
                    }
                }.toString(),
                true,
            ),
        ),
    )
    // Creation and modification dates go through getDateString, so a missing date shows as an
    // empty label. Creator and producer default to "" when unset.
    val changesItems = DocumentInfoGroup(
        DocumentInfoGroup.Type.CHANGES,
        context.getString(R.string.pspdf__document_info_changes),
        R.drawable.pspdf__ic_info,
        listOf(
            DocumentInfoItem(
                DocumentInfoItem.Type.CREATION_DATE,
                context.getString(R.string.pspdf__document_info_creation_date),
                context.getDateString(pdfDocument.pdfMetadata.creationDate),
                false,
            ),
            DocumentInfoItem(
                DocumentInfoItem.Type.MODIFICATION_DATE,
                context.getString(R.string.pspdf__document_info_mod_date),
                context.getDateString(pdfDocument.pdfMetadata.modificationDate),
                false,
            ),
            DocumentInfoItem(
                DocumentInfoItem.Type.CREATOR,
                context.getString(R.string.pspdf__document_info_content_creator),
                Objects.toString(pdfDocument.pdfMetadata.creator, ""),
                false,
            ),
            DocumentInfoItem(
                DocumentInfoItem.Type.PRODUCER,
                context.getString(R.string.pspdf__document_info_producer),
                Objects.toString(pdfDocument.pdfMetadata.producer, ""),
                false,
            ),
        ),
    )
    // The page count is an Int and becomes a plain decimal string. The file size goes through
    // Formatter.formatFileSize, which turns the byte count into a short size string with units for
    // the current context.
    val sizeItems = DocumentInfoGroup(
        DocumentInfoGroup.Type.SIZE,
        context.getString(R.string.pspdf__size),
        R.drawable.pspdf__ic_size,
        listOf(
            DocumentInfoItem(
                DocumentInfoItem.Type.NUMBER_OF_PAGES,
                context.getString(R.string.pspdf__document_info_number_pf_pages),
                Objects.toString(pdfDocument.pageCount, ""),
                false,
            ),
            DocumentInfoItem(
                DocumentInfoItem.Type.FILE_SIZE,
                context.getString(R.string.pspdf__document_info_file_size),
                Objects.toString(Formatter.formatFileSize(context, CoreFileUtils.getFileSize(pdfDocument.documentSource)), ""),
                false,
            ),
        ),
    )
    // Callers get the groups in this fixed order: content, then changes, then size.
    return listOf(contentItems, changesItems, sizeItems)
}
