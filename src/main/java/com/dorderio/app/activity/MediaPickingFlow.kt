package com.dorderio.app.activity

/** What the media picked in the editor is for. */
enum class MediaPickingFlow { EDITOR_PHOTO, EDITOR_BACKGROUND, EDITOR_VIDEO }
