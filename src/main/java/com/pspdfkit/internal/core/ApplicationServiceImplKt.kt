/*
 * Holds the private tag for this file's log messages.
 */
package com.pspdfkit.internal.core

private const val LOG_TAG = "PSPDF.AppServiceImpl"
