package com.dorderio.app.model

/** The layout formats and campaigns of the user's companies, as the server returns them. */
class FormatsRepository
