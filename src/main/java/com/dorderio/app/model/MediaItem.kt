package com.dorderio.app.model

/** Something a project list shows: a design or a video project. */
interface MediaItem
