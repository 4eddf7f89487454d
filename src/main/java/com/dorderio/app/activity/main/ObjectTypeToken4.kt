/*
 * Subclassing TypeToken gives Gson a captured type of Any.
 */
package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

class ObjectTypeToken4 : TypeToken<Any>()
