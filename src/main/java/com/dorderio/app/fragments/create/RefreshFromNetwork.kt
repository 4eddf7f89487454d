/*
 * Forwards the voluntary flag and the response's fromCache flag to applyRefresh, always passing
 * true as the third argument.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.FormatItem
import com.dorderio.app.network.model.FormatsResponse

internal suspend fun Create.refreshFromNetwork(voluntaryRefresh: Boolean, response: FormatsResponse, items: List<FormatItem>) =
    applyRefresh(voluntaryRefresh, response.fromCache, true)
