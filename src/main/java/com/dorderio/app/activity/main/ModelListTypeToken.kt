/*
 * Keeps the full List<Licenseable> type so Gson can deserialize such lists.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Licenseable
import com.google.gson.reflect.TypeToken

class ModelListTypeToken : TypeToken<List<Licenseable>>()
