/*
 * Captures a SignIn with a confirmation code, an email and a Uri at creation, so invoking it later
 * finishes that specific confirmation through completeConfirmation and returns Boolean.TRUE.
 */
package com.dorderio.app;

import android.net.Uri;

import kotlin.jvm.functions.Function1;

public final class SignInCallbackFunction implements Function1 {
    public final SignIn signIn;
    /**
     * Passed unchanged as the first argument of completeConfirmation.
     */
    public final String confirmationCode;
    public final String email;
    public final Uri uri;

    public SignInCallbackFunction(SignIn signIn, String confirmationCode, String email, Uri uri) {
        this.signIn = signIn;
        this.confirmationCode = confirmationCode;
        this.email = email;
        this.uri = uri;
    }

    // confirmEmail hands only a successful answer here, so the confirmation is completed as successful.
    @Override
    public final Object invoke(Object response) {
        signIn.completeConfirmation(confirmationCode, true, email, uri);
        return Boolean.TRUE;
    }
}
