package com.pspdfkit.internal.annotations.configuration

import java.util.HashMap

/**
 * Holds per-tool settings keyed by the AnnotationConfigurationKey constants. A missing key is
 * reported as null or replaced by a caller default, never as an error.
 */
class AnnotationConfigurationMap() {

  /**
   * The value type is Any, not Any?, so a null value can never be stored. That lets a null lookup
   * mean the key is absent.
   */
  private val properties: HashMap<AnnotationConfigurationKey<*>, Any> = HashMap()

  /**
   * Puts a value with a given key into the map.
   */
  fun <T> put(key: AnnotationConfigurationKey<T>, value: T): AnnotationConfigurationMap {
    // Putting a null value throws NullPointerException here, so it cannot be used to clear an
    // entry. A repeated key replaces the earlier value.
    properties[key] = value as Any
    // Returns the same map so several puts can be chained.
    return this
  }

  /**
   * Gets a value with a given key from the map. If the value is absent, it returns null.
   */
  operator fun <T> get(key: AnnotationConfigurationKey<T>): T? {
    // Because null values are never stored, a null here can only mean the key was never put.
    val value = properties[key]
    // T is erased, so this unchecked cast does no type test. A value of the wrong type fails with
    // ClassCastException only where the caller uses it.
    return if (value != null) key.cast(value) else null
  }

  /**
   * Gets a value with a given key from the map. If the value is absent, it returns the default value.
   */
  operator fun <T> get(key: AnnotationConfigurationKey<T>, defaultValue: T): T {
    // Same lookup as the single-argument get; only the handling of an absent key differs.
    val value = properties[key]
    // The default is returned only when the key is absent. A stored value always wins, even if it
    // equals the default.
    return if (value != null) key.cast(value) else defaultValue
  }
}
