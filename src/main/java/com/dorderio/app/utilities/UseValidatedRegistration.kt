package com.dorderio.app.utilities

import com.dorderio.app.Dorderio

/** True when the remote config asks for registration with a validated email (`registration.validated`). */
fun useValidatedRegistration(): Boolean = Dorderio.getRootJson()?.optJSONObject("registration")?.optBoolean("validated") == true
