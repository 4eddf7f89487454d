package com.pspdfkit.internal.ui.fonts

import android.graphics.Typeface
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.utilities.maybeOfNullable
import io.reactivex.rxjava3.core.Maybe
import java.io.File

/**
 * Extracts the font family name from the font file name.
 */
internal fun getFontFamilyName(fontFile: File): String {
    val fontName = getFontName(fontFile)
    // The family is the part before the first hyphen. For example, Sans-Bold.ttf gives Sans, and a
    // name without a hyphen is returned whole.
    return fontName.substringBefore("-")
}

fun SystemFontManager.resolveTypefaceForAnnotation(maybeAnnotation: FreeTextAnnotation?): Maybe<Typeface> {
    // Fall back to the typeface of the default annotation font.
    val annotationTypeface =
        this.defaultAnnotationFont.flatMapMaybe { maybeOfNullable(it.defaultTypeface) }

    val annotation = maybeAnnotation ?: return annotationTypeface
    val annotationFontName = annotation.fontName ?: return annotationTypeface

    val annotationFont = this.getFontByName(annotationFontName) ?: return annotationTypeface

    // If the font name is not the same as the annotation font name, it means this is not the font family name,
    // but a specific font file name.
    if (annotationFont.name != annotationFontName) {
        // Pick the file whose name without its extension equals the annotation font name. If no
        // file matches, use the default annotation font.
        val file = annotationFont.fontFiles.find { file ->
            getFontName(file) == annotation.fontName
        } ?: return annotationTypeface

        // Create the typeface on a background thread.
        return Maybe.fromCallable<Typeface> {
            Typeface.createFromFile(file)
        }.subscribeOn(Modules.getThreading().getIoScheduler(5))
    }

    // The name matched the family, so use the family's default typeface, or the default annotation
    // font when it has none.
    return maybeOfNullable(annotationFont.defaultTypeface)
        .switchIfEmpty(annotationTypeface)
}

internal fun getFontName(fontFile: File): String = fontFile.nameWithoutExtension
