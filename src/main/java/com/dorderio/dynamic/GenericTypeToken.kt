/*
 * Concrete TypeToken subclass capturing Any, so Gson can read the type at runtime.
 */
package com.dorderio.dynamic

import com.google.gson.reflect.TypeToken

class GenericTypeToken : TypeToken<Any>()
