package com.dorderio.app.activity.main

import androidx.palette.graphics.Palette
import java.util.Comparator

// From most to least populous
class SwatchPopulationComparator : Comparator<Palette.Swatch> {
    /**
     * Swapped arguments give descending order, so population 50 compares before 10.
     */
    override fun compare(o1: Palette.Swatch, o2: Palette.Swatch): Int =
        compareValues(o2.population, o1.population)
}
