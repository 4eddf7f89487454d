/*
 * Declares a file-private string constant that serves as this file's log tag.
 */
package com.pspdfkit.internal.annotations.resources

private val LOG_TAG = "PSPDF.AnnotationFileRes"
