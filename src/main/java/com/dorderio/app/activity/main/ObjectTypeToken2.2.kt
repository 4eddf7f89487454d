package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

/**
 * With Any as target, Gson yields plain maps, lists, strings, numbers, booleans.
 */
class ObjectTypeToken2 : TypeToken<Any>()
