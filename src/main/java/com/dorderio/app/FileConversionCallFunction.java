/*
 * Casts its two arguments to a FileConversionActivity and an OkHttp Call and passes them to
 * FileConversionUploadSteps.onCallStarted, returning its result.
 */
package com.dorderio.app;

import okhttp3.Call;

public final class FileConversionCallFunction implements kotlin.jvm.functions.Function2 {
    public FileConversionCallFunction() {
    }

    @Override
    public final Object invoke(Object activity, Object call) {
        return FileConversionUploadSteps.onCallStarted((FileConversionActivity) activity, (Call) call);
    }

    public FileConversionCallFunction(int i) {
    }
}
