/*
 * Declares one operation that returns a UUID as a String.
 */
package com.pspdfkit.internal.utilities

interface UuidGenerator {
  fun generateUuid(): String
}
