/*
 * Gson TypeToken subclass for Margins, the same type as MarginsTypeToken.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Margins
import com.google.gson.reflect.TypeToken

class MarginsTypeToken2 : TypeToken<Margins>()
