/*
 * Casts its two arguments to a PdfRedirectActivity and a String and passes them to
 * PdfRedirectActivity$handleFile$1$1$1.onResult, returning its result.
 */
package com.dorderio.app;

public final class PdfRedirectStringFunction implements kotlin.jvm.functions.Function2 {
    public PdfRedirectStringFunction() {
    }

    @Override
    public final Object invoke(Object activity, Object value) {
        return PdfRedirectActivity$handleFile$1$1$1.onResult((PdfRedirectActivity) activity, (String) value);
    }

    public PdfRedirectStringFunction(int i) {
    }
}
