package com.dorderio.app.model

/** A width and height, in the unit its user says. */
data class Size(val width: Float, val height: Float)
