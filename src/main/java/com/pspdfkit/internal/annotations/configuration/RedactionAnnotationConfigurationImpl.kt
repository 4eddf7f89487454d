/*
 * Exposes redaction settings by handing the builder's property map to the shared accessor base
 * class.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.RedactionAnnotationConfiguration

internal class RedactionAnnotationConfigurationImpl(properties: AnnotationConfigurationMap) :
    AnnotationConfigurationAccessors(properties),
    RedactionAnnotationConfiguration
