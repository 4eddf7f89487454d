package com.dorderio.app.utilities

// Helpers of the brand-kit lists.

/** True once the user has signed in (a session token is kept). */
fun isSignedIn() = userToken().isNotEmpty()

/** The user chose the simple mode, which hides the finer brand-kit sections. */
fun isSimpleMode() = userJson().optBoolean("simple_mode")

/** The user's text tools are the basic ones, not smart text. */
fun isBasicText() = userJson().optBoolean("basic_text")
