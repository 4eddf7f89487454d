/*
 * Captures a LandingActivity and a Uri so that a Company delivered later is passed, along with
 * them, to LandingActivity.onCompanyLoaded; it then returns Boolean.TRUE.
 */
package com.dorderio.app;

import android.net.Uri;

import com.dorderio.app.model.Company;

import kotlin.jvm.functions.Function1;

public final class LandingCompanyFunction implements Function1 {
    public final LandingActivity activity;
    public final Uri uri;

    public LandingCompanyFunction(LandingActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final Object invoke(Object company) {
        LandingActivity.onCompanyLoaded(activity, uri, (Company) company);
        return Boolean.TRUE;
    }
}
