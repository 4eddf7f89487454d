package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

/**
 * Type argument Any makes Gson build its default maps, lists and primitives.
 */
class ObjectTypeToken : TypeToken<Any>()
