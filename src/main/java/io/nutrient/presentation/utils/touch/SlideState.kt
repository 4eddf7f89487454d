package io.nutrient.presentation.utils.touch

/** Where a list row slides: up or down past a dragged row, or RIGHT when its swipe actions are open. */
internal enum class SlideState { NONE, UP, DOWN, RIGHT }
