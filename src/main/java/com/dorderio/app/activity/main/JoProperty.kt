/*
 * Keeps a file-private property reference to Asset's jo member.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Asset

private val joProperty = Asset::jo
