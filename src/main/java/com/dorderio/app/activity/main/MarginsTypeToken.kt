/*
 * Gson TypeToken subclass that captures Margins as a reflected type at runtime.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Margins
import com.google.gson.reflect.TypeToken

class MarginsTypeToken : TypeToken<Margins>()
