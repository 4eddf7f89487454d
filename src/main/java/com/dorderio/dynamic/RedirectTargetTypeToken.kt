/*
 * Gson TypeToken subclass that captures RedirectTarget.Data for reflective type lookups by Gson.
 */
package com.dorderio.dynamic

import com.dorderio.app.utilities.RedirectTarget
import com.google.gson.reflect.TypeToken

class RedirectTargetTypeToken : TypeToken<RedirectTarget.Data>()
