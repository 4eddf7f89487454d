/*
 * Declares a final class with no fields or methods of its own.
 */
package com.dorderio.dynamic;

public final class EmptyHolderN {
}
