package com.dorderio.app.utilities

/** The file kinds an export can produce; names are `<variant>_<Format>`. */
enum class ExportFormat(private val ext: String, private val label: String) {
    PDF("pdf", "PDF document"),
    SMALL_PDF("pdf", "PDF document (small)"),
    JPG("jpg", "JPG image"),
    PNG("png", "PNG image"),
    DOC("docx", "Word document");

    fun description(): String = label

    fun extension(): String = ext

    /** The export's file name for the upload at [url]: its base name, the variant, this extension. */
    fun fileNameFor(url: String): String {
        val base = url.substringBefore('?').trimEnd('/').substringAfterLast('/').substringBeforeLast('.')
        return if (name.contains('_')) "${base}_${name.substringBefore('_').lowercase()}.$ext" else "$base.$ext"
    }
}
