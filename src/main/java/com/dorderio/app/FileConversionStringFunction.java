/*
 * Casts its two arguments to a FileConversionActivity and a String and passes them to
 * FileConversionUploadSteps.onResult, returning that call's result.
 */
package com.dorderio.app;

public final class FileConversionStringFunction implements kotlin.jvm.functions.Function2 {
    public FileConversionStringFunction() {
    }

    @Override
    public final Object invoke(Object activity, Object value) {
        return FileConversionUploadSteps.onResult((FileConversionActivity) activity, (String) value);
    }

    public FileConversionStringFunction(int i) {
    }
}
