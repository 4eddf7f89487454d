package com.dorderio.app.model

/** A security step asked for on a PDF: redact content, or protect it with a password. */
enum class SecurityAction { REDACT, PROTECT }
