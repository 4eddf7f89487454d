/*
 * Builds a delegated property that runs onChange with the new value after an assignment, but only
 * when the new value differs from the old one by equals.
 */
@file:JvmName("PropertyUtilsKt")

package com.pspdfkit.internal.utilities

import kotlin.properties.ObservableProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal fun <T> onChange(
    initialValue: T,
    onChange: (value: T) -> Unit,
): ReadWriteProperty<Any?, T> =
    object : ObservableProperty<T>(initialValue) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: T,
            newValue: T,
        ) {
            if (oldValue != newValue) {
                onChange(newValue)
            }
        }
    }
