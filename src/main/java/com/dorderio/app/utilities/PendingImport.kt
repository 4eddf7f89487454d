/*
 * Holds one mutable flag, false by default, for whether the status was handled.
 */
package com.dorderio.app.utilities

data class PendingImport(var hasHandledStatus: Boolean = false)
