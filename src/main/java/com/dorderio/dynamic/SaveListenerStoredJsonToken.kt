/*
 * Captures the type Any for Gson to read untyped JSON values.
 */
package com.dorderio.dynamic

import com.google.gson.reflect.TypeToken

class SaveListenerStoredJsonToken : TypeToken<Any>()
