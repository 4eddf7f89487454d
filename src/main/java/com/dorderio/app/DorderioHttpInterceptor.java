/*
 * Hands each OkHttp request chain to Dorderio.intercept and returns its Response; any IOException
 * thrown there reaches the OkHttp call.
 */
package com.dorderio.app;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class DorderioHttpInterceptor implements Interceptor {
    public DorderioHttpInterceptor() {
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        return Dorderio.intercept(chain);
    }

    public DorderioHttpInterceptor(int i) {
    }
}
