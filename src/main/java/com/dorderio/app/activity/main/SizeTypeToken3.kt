/*
 * Gson type token for deserializing JSON into a Size object.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Size
import com.google.gson.reflect.TypeToken

class SizeTypeToken3 : TypeToken<Size>()
