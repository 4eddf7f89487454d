/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the entries of the view-settings panel. */
package com.pspdfkit.configuration.settings

enum class SettingsMenuItemType { PAGE_TRANSITION, PAGE_LAYOUT, SCROLL_DIRECTION, THEME, SCREEN_AWAKE, PRESETS }
