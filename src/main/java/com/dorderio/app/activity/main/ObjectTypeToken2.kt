/*
 * Gson type token for deserializing JSON into untyped Any values.
 */
package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

class ObjectTypeToken2 : TypeToken<Any>()
