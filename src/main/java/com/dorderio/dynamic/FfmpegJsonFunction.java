/*
 * Adapts a Kotlin one-argument function to FfmpegTools.handleJson by casting its argument to
 * JSONObject and returning that call's result.
 */
package com.dorderio.dynamic;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class FfmpegJsonFunction implements Function1 {
    public FfmpegJsonFunction() {
    }

    @Override
    public final Object invoke(Object obj) {
        return FfmpegTools.handleJson((JSONObject) obj);
    }

    public FfmpegJsonFunction(int i) {
    }
}
