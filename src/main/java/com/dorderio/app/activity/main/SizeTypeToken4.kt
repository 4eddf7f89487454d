/*
 * Subclassing TypeToken lets Gson read values as Size.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Size
import com.google.gson.reflect.TypeToken

class SizeTypeToken4 : TypeToken<Size>()
