package com.dorderio.app.utilities

/** The app's utilities as the video editor names them (UtilitiesHolder); nothing reads a member of them. */
class Utilities
