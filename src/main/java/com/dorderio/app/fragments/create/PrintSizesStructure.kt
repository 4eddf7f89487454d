/*
 * Builds one label per print size, width x height then its unit key, e.g. 10x15cm.
 */
package com.dorderio.app.fragments.create

internal suspend fun Create.getPrintSizesStructure(): List<String> = sizeRepository.printSizes().toMap().flatMap { (unit, sizes) ->
    sizes.map { size ->
        "${size.width}x${size.height}$unit"
    }
}
