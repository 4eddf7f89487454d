/*
 * Captures List<String> so Gson can read a JSON array of strings.
 */
package com.dorderio.dynamic

import com.google.gson.reflect.TypeToken

class SaveListenerStringListReadToken : TypeToken<List<String>>()
