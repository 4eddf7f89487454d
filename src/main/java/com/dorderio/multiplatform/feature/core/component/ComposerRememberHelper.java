/*
 * Ends the composer's current replace group, starts a new one keyed by choiceIndex, and returns
 * the value remembered at that position.
 */
package com.dorderio.multiplatform.feature.core.component;

import androidx.compose.runtime.Composer;

public final class ComposerRememberHelper {
    public static Object rememberValue(Composer composer, int choiceIndex) {
        composer.endReplaceGroup();
        composer.startReplaceGroup(choiceIndex);
        return composer.rememberedValue();
    }
}
