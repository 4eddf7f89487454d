/*
 * Gson TypeToken subclass that captures PrintOrder as a reflected type at runtime.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.PrintOrder
import com.google.gson.reflect.TypeToken

class PrintOrderTypeToken : TypeToken<PrintOrder>()
