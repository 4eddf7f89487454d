package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.configuration.AnnotationConfiguration
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry

/** The annotation configurations set on a document fragment, one per annotation type. */
class AnnotationConfigurationRegistryImpl : AnnotationConfigurationRegistry {
    private val configurations = HashMap<AnnotationType, AnnotationConfiguration>()

    fun put(type: AnnotationType, configuration: AnnotationConfiguration) {
        configurations[type] = configuration
    }

    /** The configuration of [type] if it is a [clazz]. */
    override fun <T : AnnotationConfiguration> get(type: AnnotationType, clazz: Class<T>): T? =
        configurations[type]?.takeIf { clazz.isInstance(it) }?.let { clazz.cast(it) }
}
