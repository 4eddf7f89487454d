/*
 * Gson type token for Any, yielding untyped maps or lists.
 */
package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

class ObjectTypeToken3 : TypeToken<Any>()
