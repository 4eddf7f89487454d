/*
 * Captures List<String> so Gson can write a list of strings.
 */
package com.dorderio.dynamic

import com.google.gson.reflect.TypeToken

class SaveListenerStringListWriteToken : TypeToken<List<String>>()
