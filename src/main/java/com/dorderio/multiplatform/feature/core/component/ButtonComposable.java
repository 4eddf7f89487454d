package com.dorderio.multiplatform.feature.core.component;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import org.jetbrains.compose.resources.DrawableResource;

public final class ButtonComposable implements Function2 {
    /**
     * All fields are final, so every re-invocation renders the button from the same captured
     * inputs.
     */
    public final long backgroundColor;
    public final long borderColor;
    public final long contentColor;
    public final boolean enabled;
    public final long disabledColor;
    public final Function0 onClick;
    public final int padding;
    public final DrawableResource resource;
    public final int size;
    public final String text;
    public final int variant;

    public ButtonComposable(String text, boolean enabled, Function0 onClick, long backgroundColor, long contentColor, long borderColor, long disabledColor, int variant, DrawableResource resource, int size, int padding) {
        this.text = text;
        this.enabled = enabled;
        this.onClick = onClick;
        this.backgroundColor = backgroundColor;
        this.contentColor = contentColor;
        this.borderColor = borderColor;
        this.disabledColor = disabledColor;
        this.variant = variant;
        this.resource = resource;
        this.size = size;
        this.padding = padding;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Each call re-runs Button with the captured values plus the composer and change flags
        // given here. The argument order must match Button's parameter list. A non-Integer flag
        // value makes the cast throw. The flags of Button's last parameter (padding) start out unknown.
        ButtonKt.Button(this.text, this.enabled, this.onClick, this.backgroundColor, this.contentColor, this.borderColor, this.disabledColor, this.variant, this.resource, this.size, this.padding, (Composer) composer, (Integer) changed, 0);
        return Unit.INSTANCE;
    }
}
