package com.dorderio.app.activity.main

/** The register screen used when the remote config asks for validated registration. */
class RegisterValidatedActivity : RegisterActivity()
