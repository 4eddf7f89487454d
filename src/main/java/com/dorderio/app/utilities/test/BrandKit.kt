@file:Suppress("ClassName")

package com.dorderio.app.utilities.test

/** The brand-kit lists' buttons, by UI-test key, as the lists last set them. */
object brandKit {
    class Buttons(list: String) {
        val add = register.Key("brandKit.$list.button.add")
        val addFolder = register.Key("brandKit.$list.button.addFolder")
    }

    class ListKeys(list: String) {
        val button = Buttons(list)
    }

    val elementList = ListKeys("elementList")
    val imageList = ListKeys("imageList")
    val videoList = ListKeys("videoList")
    val textList = ListKeys("textList")
    val logoList = ListKeys("logoList")
}
