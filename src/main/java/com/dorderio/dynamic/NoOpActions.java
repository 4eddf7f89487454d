/*
 * Holds a single static method whose call does nothing.
 */
package com.dorderio.dynamic;

public final class NoOpActions {
    public static void noop() {
    }
}
