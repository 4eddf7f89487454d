package com.dorderio.dynamic

import com.dorderio.app.model.VideoProject
import com.google.gson.reflect.TypeToken

/**
 * Concrete subclass keeps the VideoProject type argument readable by Gson at runtime.
 */
class VideoProjectTypeToken : TypeToken<VideoProject>()
