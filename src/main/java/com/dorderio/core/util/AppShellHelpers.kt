package com.dorderio.core.util

/** The enum's name as a URL path segment: lower case, words joined by '-'. */
fun Enum<*>.toUrlPath(): String = name.lowercase().replace('_', '-')
